/*
 * Holds a comment count set at construction and read through a getter.
 */
package app.comment;

public class CommentCountHolder {
    public int commentCount;

    public CommentCountHolder(int mCommentNum) {
        commentCount = mCommentNum;
    }

    public int getCommentCount() {
        return commentCount;
    }
}
