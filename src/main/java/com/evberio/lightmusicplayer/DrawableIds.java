package com.evberio.lightmusicplayer;

public class DrawableIds {

    /**
     * Each field holds a drawable resource id; several share a value, so navigationIcon and E name the same
     * drawable, as do overflowIcon and F. Reassigning one leaves its twin unchanged.
     */
    public static int navigationIcon = 2130837612;
    public static int overflowIcon = 2130837610;
    public static int previousIcon = 2130837623;
    public static int nextIcon = 2130837622;
    public static int drawableIdE = 2130837612;
    public static int drawableIdF = 2130837610;
    public static int playIcon = 2130837618;
    public static int pauseIcon = 2130837607;
    public static int hideListIcon = 2130837615;
    public static int orderModeZeroIcon = 2130837609;
    public static int orderModeOneIcon = 2130837624;
    public static int orderModeTwoIcon = 2130837656;
    public static int popUpIcon = 2130837657;
    public static int drawableIdN = 2130837616;
    public static int drawableIdO = 2130837617;
    public static int drawableIdP = 2130837621;
    public static int drawableIdQ = 2130837625;
    public static int drawableIdR = 2130837626;
    public static int drawableIdS = 2130837608;
    public static int drawableIdT = 2130837619;
    public static int drawableIdU = 2130837606;

}
