/*
 * Serializable travel note: title, content, author, creation time, a cover image path, comment,
 * look and praise counts, the writer as a CommentsResult.Member, a list of pictures and one
 * panorama picture. Both picture kinds use the nested RelateImg, which holds an id, a path and a
 * caption and is itself Serializable, so the note and its pictures can be passed whole through
 * Java serialization, such as in an Intent extra.
 */
package com.ws.smarttravel.entity;

import java.io.Serializable;
import java.util.List;

/**
 * A travel note with its pictures and optional panorama.
 */
public class TravelNote implements Serializable {
	/**
	 * Boxed Integer, so an unset id is null rather than 0; code that unboxes it must check for
	 * null first.
	 */
	private Integer id;
	private String title;
	private String content;
	/**
	 * Has a setter but no getter, so the author text is never read back through this class.
	 */
	private String author;
	/**
	 * Creation time kept as text; no parsing or time-zone handling happens in this class.
	 */
	private String createTime;
	private String imagePath;
	private int commentCount;
	private int lookCount;
	private int praiseCount;
	private CommentsResult.Member member;
	private List<RelateImg> aboutTravelImages;
	/**
	 * Single panorama picture, null until set, unlike the list of ordinary pictures above.
	 */
	private RelateImg aboutTravel360OverView;

	public Integer getId() {
		return id;
	}

	public void setId(Integer id) {
		this.id = id;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public void setAuthor(String author) {
		this.author = author;
	}

	public String getCreateTime() {
		return createTime;
	}

	public void setCreateTime(String createTime) {
		this.createTime = createTime;
	}

	public String getImagePath() {
		return imagePath;
	}

	public void setImagePath(String imagePath) {
		this.imagePath = imagePath;
	}

	public int getCommentCount() {
		return commentCount;
	}

	public void setCommentCount(int commentCount) {
		this.commentCount = commentCount;
	}

	public int getLookCount() {
		return lookCount;
	}

	public void setLookCount(int lookCount) {
		this.lookCount = lookCount;
	}

	public int getPraiseCount() {
		return praiseCount;
	}

	public void setPraiseCount(int praiseCount) {
		this.praiseCount = praiseCount;
	}

	public CommentsResult.Member getMember() {
		return member;
	}

	public void setMember(CommentsResult.Member member) {
		this.member = member;
	}

	public List<RelateImg> getAboutTravelImages() {
		return aboutTravelImages;
	}

	public void setAboutTravelImages(List<RelateImg> aboutTravelImages) {
		this.aboutTravelImages = aboutTravelImages;
	}

	public RelateImg getAboutTravel360OverView() {
		return aboutTravel360OverView;
	}

	public void setAboutTravel360OverView(RelateImg aboutTravel360OverView) {
		this.aboutTravel360OverView = aboutTravel360OverView;
	}

	/**
	 * A picture of a note.
	 */
	public static class RelateImg implements Serializable {
		/**
		 * Picture id is a String, unlike the note's Integer id.
		 */
		private String id;
		private String imagePath;
		private String imageDesc;

		public String getId() {
			return id;
		}

		public void setId(String id) {
			this.id = id;
		}

		public String getImagePath() {
			return imagePath;
		}

		public void setImagePath(String imagePath) {
			this.imagePath = imagePath;
		}

		public String getImageDesc() {
			return imageDesc;
		}

		public void setImageDesc(String imageDesc) {
			this.imageDesc = imageDesc;
		}
	}
}
