/*
 * Command-line driver that fills a TrackbackBean with fixed sample values, sends one ping through
 * SendPing and prints the outcome.
 */
package com.obvevel.trackback;

public class Trackback {
	public static void main(String[] args) throws Exception {
		String message = null;
		
		TrackbackBean tBean = new TrackbackBean();
		SendPing sp = new SendPing();
		
		tBean.setT_url("http://trackback.example/tb/b/B0158/2679"); 
		tBean.setTitle("테스트");
		tBean.setUrl("http://www.naver.com");
		tBean.setExcerpt("테스트입니다.");
		tBean.setBlog_name("테스트블로거");
		tBean.setP("1");
		tBean.setCharset("EUC-KR");
		
		message = sp.send(tBean);
		
		System.out.println(message);
		
		// A null result means the reply had no error-1 line.
		if(message==null){
			System.out.println("트랙백 전송이 완료 되었습니다.");
		} else {
			System.out.println("트랙백 전송에 실패하였습니다.\n" + message );
		}
	}
}
