/*
 * A page of comments: ModelResult's fields plus a Grid that holds the comment rows and the total
 * count. Comment carries its writer, and the nested Member adds nothing to the shared Member
 * class, so id, nickname and avatar path come from that class.
 */
package com.ws.smarttravel.entity;

/**
 * A page of comments.
 */
public class CommentsResult extends ModelResult {
	private Grid<Comment> grid;

	public Grid<Comment> getGrid() {
		return grid;
	}

	public void setGrid(Grid<Comment> grid) {
		this.grid = grid;
	}

	/**
	 * A comment with its writer.
	 */
	public static class Comment {
		private String commentTime;
		private String content;
		/**
		 * May be null; the comment adapters then show an empty name and the default avatar.
		 */
		private Member member;

		public String getCommentTime() {
			return commentTime;
		}

		public void setCommentTime(String commentTime) {
			this.commentTime = commentTime;
		}

		public String getContent() {
			return content;
		}

		public void setContent(String content) {
			this.content = content;
		}

		public Member getMember() {
			return member;
		}

		public void setMember(Member member) {
			this.member = member;
		}
	}

	/**
	 * The writer of a comment or a note.
	 */
	public static class Member extends com.ws.smarttravel.entity.Member {
	}
}
