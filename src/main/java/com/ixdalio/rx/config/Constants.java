/*
 * Holds app-wide broadcast action names, gender codes, string keys and integer request codes for
 * protocol and profile screens. REGISTER_ACCOUNT_PROCOTOL is built once, when the class first
 * loads, from Network's H5 base URL and GlobalCache's platform id.
 */
package com.ixdalio.rx.config;

import com.ixdalio.rx.GlobalCache;
import com.ixdalio.rx.network.Network;

public class Constants {
    /**
     * 自定义广播，广播LOGIN_ACTION
     */
    public static final String LOGIN_ACTION = "LOGIN_ACTION";
    /**
     * 自定义广播， 广播LOGOUT_ACTION
     */
    public static final String LOGOUT_ACTION = "LOGOUT_ACTION";
    /**
     * 性别：男
     */
    public static final int GENDER_MALE = 0;
    /**
     * 性別：女
     */
    public static final int GENDER_FEMALE = 1;


    public static final String realName = "realName";

    public static final String idCard = "idCard";

    public static final int SERVICE_PROCOTOL = 9992;

    /**
     * A mutable static flag rather than a constant; any code can change it.
     */
    public static Boolean SHOW_DELETE=false;

    public static final int PRIVATE_PROCOTOL = 9993;

    public static final int AURHORIZE_PROCOTOL = 9994;

    public static final int USER_REGISTER_PROCOTOL = 9991;

    /**
     * Computed at class load, so later changes to the base URL or platform id are not reflected.
     */
    public static final String REGISTER_ACCOUNT_PROCOTOL = Network.INSTANCE.getH5Url()+ "/#/m/protocol/user/" + GlobalCache.getInstance().getPlatformId();

    public static final int USER_CHANGE_SIGN=9992;

    public static final int USER_CHANGE_NICKNAME=9995;


}
