/*
 * Marker interface with no methods; implementing it adds no behaviour or obligations.
 */
package im.moumou.protocol;

public interface IBackgroundTaskService {

}
