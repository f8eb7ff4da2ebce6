/*
 * Plain holder of a user's profile fields, all public and set directly; nothing checks or defaults
 * them, so unset object fields stay null and userGender stays 0.
 */
package im.moumou.other;

public class ProfileInfo {
    public String userName;
    public Boolean verified;
    public String verified_reason; //认证原因
    public Integer verified_type; //认证类型
    public String intro;//个人介绍
    public int userGender;
    public String userHeadImageURL;
    public String[] userImageURLs;
    public String userStar;
    public String hobbies; //兴趣爱好
    public String school; //毕业院校
    public String status; //状态签名
    public String company;
    public String profession; //职业
    public String birthday;
    public String offenAppearance; //常出没的地方
}
