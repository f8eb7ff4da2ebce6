/*
 * Callback pair: one method receives a parsed Response, the other reports failure without details.
 */
package im.moumou.platforms;

/**
 * 用于接收各平台返回数据，包括“成功”，“失败”
 */
public abstract class PlatformResponse {

    public PlatformResponse() {
    }

    public abstract void onReponseSucess(Response response);

    public abstract void onReponseError();
}
