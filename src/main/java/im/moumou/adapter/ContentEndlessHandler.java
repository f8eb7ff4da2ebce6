/*
 * Callbacks for ContentEndlessAdapter: download the next batch, then apply it to the list.
 */
package im.moumou.adapter;

public interface ContentEndlessHandler {
	boolean downloadContent(ContentEndlessAdapter cal);
	void updateContent();
}
