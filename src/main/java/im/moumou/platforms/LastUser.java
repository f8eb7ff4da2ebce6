/*
 * A UserItem subclass with no added fields or behaviour of its own.
 */
package im.moumou.platforms;

import im.moumou.model.UserItem;

public class LastUser extends UserItem {
}
