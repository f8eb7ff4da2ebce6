/*
 * Holds the short numeric codes of the protocol, grouped into nested classes: request header
 * kinds, reply results, command ids, and a set of small enumerations and flags. Nothing here runs;
 * each value is reached by name, such as EventTypes.cmd.cmd_loginRequest. Each constant is a
 * static final short set from a literal, so it is a compile-time constant that the Java compiler
 * copies into every class that uses it, and changing a value means rebuilding those classes too.
 * The same number recurs across groups (0 is both snsType.type_unKnow and cmd.cmd_loginRequest),
 * so a value only has meaning together with the group it belongs to.
 */
package im.moumou.protocol;

/**
 * Declares no methods; every nested class is implicitly public and static because it is a member
 * of an interface, so each is reachable as EventTypes.name without an instance.
 */
public interface EventTypes {

    /**
     * Four kinds, numbered 0 through 3 with no gaps, with type_client at 0.
     */
    class requestHeadType{
        public static final short type_client = 0;
        public static final short type_procToConn = 1;
        public static final short type_globToConn = 2;
        public static final short type_procToProcType = 3;

    };

    /**
     * Result codes start at 1 with success and run without gaps to 18, so a zero short, the
     * default for an unset field, matches no result here.
     */
    class replyResult{
        public static final short success = 1;
        public static final short noUserErr = 2;
        public static final short wrongPwdErr = 3;
        public static final short packageWrong = 4;
        public static final short needUpDate = 5;
        public static final short logout = 6;
        public static final short personOut = 7;
        public static final short noCode = 8;
        public static final short securityError = 9;
        public static final short ignoreRequest = 10;
        public static final short noUserId = 11;
        public static final short tooClose = 12;
        public static final short sendSMSErr = 13;
        public static final short mobileNotVerified = 14;
        public static final short wrongMobile = 15;
        public static final short codeTimeout = 16;
        public static final short wrongCode = 17;
        /**
         * 18 is the highest result; a new code must avoid 1 to 18, since a reused number could not
         * be told apart from the existing one.
         */
        public static final short hasHearted = 18;

    };

    /**
     * type_unKnow is 0 here, while sendType gives its own type_unKnow the value 4, so the two
     * unknown markers are not interchangeable.
     */
    class snsType{
        public static final short type_unKnow = 0;
        public static final short type_sina = 1;
        public static final short type_renren = 2;
        public static final short type_kaixin = 3;
        public static final short type_contact = 4;

    };

    class contentType{
        public static final short type_voice = 0;
        public static final short type_pic = 1;
    };

    /**
     * Uses the same values 0 and 1 as askAddFriendType below, so a reader must know which of the
     * two groups a field holds.
     */
    class addFriendType{
        public static final short type_sendAddFriendRequest = 0;
        public static final short type_hasSendAddFriendRequest = 1;
    };

    class askAddFriendType{
        public static final short type_agree = 0;
        public static final short type_ignore = 1;

    };

    /**
     * Five states, 0 to 4, with type_unKnow last at 4; a default-initialised short (0) therefore
     * reads as type_hasSended, not as unknown.
     */
    class sendType{
        public static final short type_hasSended = 0;
        public static final short type_unSended = 1;
        public static final short type_isSending = 2;
        public static final short type_hasReceived = 3;
        public static final short type_unKnow = 4;
    };

    /**
     * This group and the four after it each hold a pair coded 0 and 1, and the state listed first
     * always gets 0.
     */
    class messageType{
        public static final short type_readed = 0;
        public static final short type_unreaded = 1;
    };

    class runtimeType{
        public static final short type_background = 0;
        public static final short type_foregound = 1;
    };

    class statusType{
        public static final short type_online = 0;
        public static final short type_offline = 1;
    };

    class securityType{
        public static final short type_open = 0;
        public static final short type_close = 1;
    }

    class returnDataType{
        public static final short type_number_only = 0;
        public static final short type_data_needed = 1;
    }

    /**
     * Device codes run 0 to 2, so 0 is a real device here, not an empty marker.
     */
    class clientDevType{
        public static final short iphone4 = 0;
        public static final short itouch4 = 1;
        public static final short android = 2;
    }

    /**
     * Starts at 1, so 0, the default for a short field, matches no value in this group.
     */
    class sexType{
        public static final short male = 1;
        public static final short female = 2;
        public static final short other = 3;
    }

    /**
     * Command ids run 0 through 116 with no gaps, then skip 117, 118, 121, 122, 124 to 139, 144,
     * 145, 157, 158, 163 to 166, 169, 172 to 175 and 177. Every id is distinct, and the largest,
     * 183, fits well inside a short (at most 32767).
     */
    class cmd{
        /**
         * Most requests have their reply at the next number, as with 0 and 1 here; the
         * ask-add-friend pair at 23 and 24 is reversed, with the reply first.
         */
        public static final short cmd_loginRequest = 0;
        public static final short cmd_loginReply = 1;
        public static final short cmd_connect = 2;
        public static final short cmd_regRequest = 3;
        public static final short cmd_regReply = 4;
        public static final short cmd_regTrans = 5 ;
        public static final short cmd_msgRequest = 6;
        public static final short cmd_msgReply = 7;
        public static final short cmd_msgReplyTrans = 8;
        public static final short cmd_procFinishedReply = 9;
        /**
         * Part transfers use separate ids for the first, next and end pieces (10, 11, 12), with 13
         * as the end acknowledgement; ids 15 to 18 repeat the same first, next, end and ack
         * pattern under Trans names.
         */
        public static final short cmd_msgPartFirstRequest = 10;
        public static final short cmd_msgPartNextRequest = 11;
        public static final short cmd_msgPartEndRequest = 12;
        public static final short cmd_msgPartEndAck = 13;
        public static final short cmd_msgReGetRequest = 14;
        public static final short cmd_msgPartFirstTrans = 15;
        public static final short cmd_msgPartNextTrans = 16;
        public static final short cmd_msgPartEndTrans = 17 ;
        public static final short cmd_msgPartEndTransAck = 18;
        public static final short cmd_msgPartEndReply = 19;
        public static final short cmd_broadCastRequest = 20;
        public static final short cmd_addFriendRequest = 21;
        public static final short cmd_addFriendReply = 22;
        public static final short cmd_askAddFriendReply = 23;
        public static final short cmd_askAddFriendRequest = 24;
        public static final short cmd_makeFriendRequest = 25;
        public static final short cmd_makeFriendReply = 26;
        public static final short cmd_makeFriendTrans = 27;
        public static final short cmd_makeFriendGlobal = 28;
        public static final short cmd_removeFriendRequest = 29;
        public static final short cmd_removeFriendReply = 30;
        public static final short cmd_removeFriendTrans = 31;

        /**
         * Blank lines split cmd into blocks, but the numbering carries straight on across them,
         * here from 31 to 32.
         */
        public static final short cmd_getFriendsRequest = 32;
        public static final short cmd_getFriendsReply = 33;
        public static final short cmd_getPersonRequest = 34;
        public static final short cmd_getPersonReply = 35;
        public static final short cmd_searchEmailRequest = 36;
        public static final short cmd_searchIDRequest = 37;
        public static final short cmd_searchReply = 38;

        public static final short cmd_getPersonVoiceRequest = 39;
        public static final short cmd_getPersonVoiceReply = 40;
        public static final short cmd_modifyPersonVoiceRequest = 41;
        public static final short cmd_modifyPersonVoiceReply = 42;
        public static final short cmd_modifyPersonImageRequest = 43;
        public static final short cmd_modifyPersonImageReply = 44;
        public static final short cmd_getSinaFriendsRequest = 45;
        public static final short cmd_getSinaFriendsReply = 46;
        public static final short cmd_getRenrenFriendsRequest = 47 ;
        public static final short cmd_getRenrenFriendsReply = 48;
        public static final short cmd_getKaixinFriendsRequest = 49;
        public static final short cmd_getKaixinFriendsReply = 50;
        public static final short cmd_getContactFriendsRequest = 51;
        public static final short cmd_getContactFriendsReply = 52;
        public static final short cmd_changeGPSRequest = 53;
        public static final short cmd_changeGPSReply = 54;
        public static final short cmd_getAroundRequest = 55;
        public static final short cmd_getAroundReply = 56;
        public static final short cmd_getMayBeFriendsRequest = 57;
        public static final short cmd_getMayBeFriendsReply = 58;
        public static final short cmd_setDeviceToken = 59;
        public static final short cmd_intoBackground = 60;
        public static final short cmd_intoForeground = 61;
        public static final short cmd_setBadgetZero = 62;
        public static final short cmd_modifyNameAndEmailRequest = 63;
        public static final short cmd_modifyNameAndEmailReply = 64;
        public static final short cmd_modifyPwdRequest = 65;
        public static final short cmd_modifyPwdReply = 66;
        public static final short cmd_modifyGPSSecurityRequest = 67;
        public static final short cmd_modifyGPSSecurityReply = 68;
        public static final short cmd_modifyFriendSecurityRequest = 69;
        public static final short cmd_modifyFriendSecurityReply = 70;
        public static final short cmd_updateToSinaRequest = 71;
        public static final short cmd_updateToSinaReply = 72;
        public static final short cmd_needUpdate = 73;
        public static final short cmd_getCodeReques = 74;
        public static final short cmd_getCodeReply = 75;
        public static final short cmd_modifyPushSecurityRequest = 76;
        public static final short cmd_modifyPushSecurityReply = 77;
        public static final short cmd_referedFriendsRequest = 78;
        public static final short cmd_referedFriendsReply = 79;

        /**
         * 80 and 81 are replies with no request id right before them.
         */
        public static final short cmd_globalReply = 80;
        public static final short cmd_pushReply = 81;
        public static final short cmd_modifyBroadcastSecurityRequest = 82;
        public static final short cmd_modifyBroadcastSecurityReply = 83;
        public static final short cmd_getCommonFriendsRequest = 84;
        public static final short cmd_getCommonFriendsReply = 85;
        public static final short cmd_heartBeatRequest = 86;
        public static final short cmd_heartBeatReply = 87;
        public static final short cmd_getCompressContactFriendsRequest = 88;
        public static final short cmd_getCompressContactFriendsReply = 89;

        public static final short cmd_getBroadcastSecurityRequest = 90;
        public static final short cmd_getBroadcastSecurityReply = 91;
        public static final short cmd_getProfileRequest = 92;
        public static final short cmd_getProfileReply = 93;
        public static final short cmd_setBirthdayRequest = 94;
        public static final short cmd_setBirthdayReply = 95;
        public static final short cmd_setLocationRequest = 96;
        public static final short cmd_setLocationReply = 97;
        public static final short cmd_setUniversityRequest = 98;
        public static final short cmd_setUniversityReply = 99;
        public static final short cmd_setCompanyRequest = 100 ;
        public static final short cmd_setCompanyReply = 101;
        public static final short cmd_setSexRequest = 102;
        public static final short cmd_setSexReply = 103;

        public static final short cmd_getProfileWithoutImgRequest = 104;
        public static final short cmd_getProfileWithoutImgReply = 105;

        public static final short cmd_getCompanyCatARequest = 106;
        public static final short cmd_getCompanyCatAReply = 107;
        public static final short cmd_getCompanyCatBRequest = 108;
        public static final short cmd_getCompanyCatBReply = 109 ;

        public static final short cmd_getCompanyListRequest = 110;
        public static final short cmd_getCompanyListReply = 111;
        public static final short cmd_getCompanyPostRequest = 112;
        public static final short cmd_getCompanyPostReply = 113;
        public static final short cmd_updateUniversityListReply = 114;
        public static final short cmd_getReferredFriendsRequest = 115;
        public static final short cmd_getReferredFriendsReply = 116;
        /**
         * The contiguous run ends at 116; 119 and 120 are replies with no request at 118 or 119.
         */
        public static final short cmd_updateNotifyReply = 119;
        public static final short cmd_connectReply = 120;

        public static final short cmd_getUniversityListRequest = 123;

        /**
         * A new block starts at 140 in request and reply pairs, 140 and 141, then 142 and 143.
         */
        public static final short cmd_updateToWebRequest = 140;
        public static final short cmd_updateToWebReply = 141;
        public static final short cmd_getRecommendFriendsRequest = 142;
        public static final short cmd_getRecommendFriendsReply = 143;
        public static final short cmd_updateGpsToWebRequest = 146;
        public static final short cmd_updateGpsToWebReply = 147;
        public static final short cmd_newFriendNotifyReply = 148;

        /**
         * Submit and heart requests are answered by Ack ids (150, 152), while the list and
         * single-voice fetches use Reply ids (154, 156).
         */
        public static final short cmd_submitNearbyVoiceRequest = 149;
        public static final short cmd_submitNearbyVoiceRequestAck = 150;
        public static final short cmd_heartNearbyVoiceRequest = 151;
        public static final short cmd_heartNearbyVoiceRequestAck = 152;
        public static final short cmd_getNearbyVoiceListRequest = 153;
        public static final short cmd_getNearbyVoiceListReply = 154;
        public static final short cmd_getNearbyVoiceRequest = 155;
        public static final short cmd_getNearbyVoiceReply = 156;

        public static final short cmd_getMobileVerifyCodeRequest = 159;
        public static final short cmd_getMobileVerifyCodeReply = 160;

        public static final short cmd_mobileVerifyRequest = 161;
        public static final short cmd_mobileVerifyReply = 162;

        public static final short cmd_mobileLoginRequest = 167;
        public static final short cmd_mobileLoginReply = 168;

        public static final short cmd_expressionMsgRequest = 170;
        public static final short cmd_expressionMsgReply = 171;

        /**
         * 176 is a notify id with no request paired to it.
         */
        public static final short cmd_nearbyVoiceHeartedNotify = 176;

        public static final short cmd_getNearbyVoiceInfoRequest = 178;
        public static final short cmd_getNearbyVoiceInfoReply = 179;

        /**
         * Four ids, 180 to 183; 181 is a Trans id rather than a Reply to 180, and 182 and 183 form
         * a request and reply pair.
         */
        public static final short cmd_getRegisterVerifyCodeRequest = 180;
        public static final short cmd_getVerifyCodeTrans = 181;
        public static final short cmd_registerVerifyRequest = 182;
        public static final short cmd_registerVerifyReply = 183;

    };

    /**
     * Values are distinct powers of two (1, 2, 4), each on its own bit, so a bitwise OR of
     * several, such as 1 | 4 = 5, can be split back into its parts; 3 equals 1 | 2 and is not a
     * value of its own.
     */
    class recommendType{

        public static final short type_SNS = 1;
        public static final short type_Mobile = 2;
        public static final short type_Friends = 4;

    };

    /**
     * Coded 1 and 2, so 0 matches neither value.
     */
    class packageType{
        public static final short type_packageFull = 1;
        public static final short type_packageLess = 2;
    };

    /**
     * Codes 1 to 4, with 0 left unassigned.
     */
    class notifyType{
        public static final short type_friendImg = 1;
        public static final short type_friendOtherInfo = 2;
        public static final short type_newContactFriend = 3;
        public static final short type_newSinaFriend = 4;

    };

}
