/*
 * Carries field values between the sender and the data-access code. SendPing reads the target URL,
 * title, url, excerpt, blog name and charset from it to build a ping. TrackbackDao's select fills
 * t_id, t_key and t_seq along with the text fields from stored rows.
 */
package com.obvevel.trackback;

public class TrackbackBean {
	
	private String t_url;
	private String title;
	private String url;
	private String excerpt;
	private String blog_name;
	private String p;
	/**
	 * Charset name used both to URL-encode the form fields and as the writer encoding in SendPing,
	 * so it must be a name Java recognises.
	 */
	private String charset;
	private String t_id;
	private String t_key;
	/**
	 * Held as a String, though the delete path parses it with Integer.parseInt.
	 */
	private String t_seq;
	public String getT_seq() {
		return t_seq;
	}
	public void setT_seq(String t_seq) {
		this.t_seq = t_seq;
	}
	public String getT_id() {
		return t_id;
	}
	public void setT_id(String t_id) {
		this.t_id = t_id;
	}
	public String getT_key() {
		return t_key;
	}
	public void setT_key(String t_key) {
		this.t_key = t_key;
	}
	public void setT_url(String t_url) {
		this.t_url = t_url;
	}
	public void setTitle(String title) {
		this.title = title;
	}
	public void setUrl(String url) {
		this.url = url;
	}
	public void setExcerpt(String excerpt) {
		this.excerpt = excerpt;
	}
	public void setBlog_name(String blog_name) {
		this.blog_name = blog_name;
	}
	public void setCharset(String charset) {
		this.charset = charset;
	}
	public String getP() {
		return p;
	}
	public void setP(String p) {
		this.p = p;
	}
	public String getT_url() {
		return t_url;
	}
	public String getTitle() {
		return title;
	}
	public String getUrl() {
		return url;
	}
	public String getExcerpt() {
		return excerpt;
	}
	public String getBlog_name() {
		return blog_name;
	}
	public String getCharset() {
		return charset;
	}
		
	
}
