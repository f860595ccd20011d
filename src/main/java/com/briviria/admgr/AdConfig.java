/*
 * Plain holder of startup settings, read by AdManager.init and VungleManager.init.
 */
package com.briviria.admgr;

import java.util.ArrayList;

public class AdConfig {
    public Class resIdClass = null;
    public String admobAppId = "";
    public String vungleAppId = "";
    public ArrayList<String> vungleIds = new ArrayList<>();
}
