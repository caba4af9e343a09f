/*
 * Lazily created singleton that returns all tags from TagInfoDao.
 */
package fr.brivevio.kitchen.services;

import fr.brivevio.kitchen.dao.TagInfoDao;
import fr.brivevio.kitchen.entities.TagInfo;

import java.util.List;

public class TagInfoService {

	/**
	 * Public constructor still allows extra instances besides this shared one.
	 */
	public static TagInfoService getInstance() {
		if (null == m_instance) {
			m_instance = new TagInfoService();
		}
		return m_instance;
	}

	private TagInfoDao mTagInfoDao;
	private static TagInfoService m_instance;

	public TagInfoService() {
		this.mTagInfoDao = new TagInfoDao();
	}

	public List<TagInfo> getTags() {
		return mTagInfoDao.getTags();
	}
}
