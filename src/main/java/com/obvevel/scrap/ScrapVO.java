package com.obvevel.scrap;

/**
 * Value object for a scrap post. ScrapManager only creates it; no field is read yet.
 */
public class ScrapVO {

	public ScrapVO() {
	}
}
