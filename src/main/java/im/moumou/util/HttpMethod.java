/*
 * Enumerates four request kinds: a post, a plain get, and two file gets.
 */
package im.moumou.util;

public enum HttpMethod {
	Post,
	Get,
	Get_AVATAR_File,
	Get_PICTURE_FILE
}
