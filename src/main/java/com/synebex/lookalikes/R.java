package com.synebex.lookalikes;

public final class R {
    public static final class array {
        public static final int levelLoadErrorMsgs=0x7f050000;
    }
    public static final class attr {
        public static final int backgroundColor=0x7f010000;
        public static final int keywords=0x7f010003;
        public static final int primaryTextColor=0x7f010001;
        public static final int refreshInterval=0x7f010004;
        public static final int secondaryTextColor=0x7f010002;
    }
    public static final class color {
        public static final int background=0x7f060000;
    }
    public static final class drawable {
        public static final int arrow=0x7f020000;
        public static final int background=0x7f020001;
        public static final int background2=0x7f020002;
        public static final int background3=0x7f020003;
        public static final int blue=0x7f020004;
        public static final int blue_lit=0x7f020005;
        public static final int bonus_hint=0x7f020006;
        public static final int bonus_text=0x7f020007;
        public static final int bonus_time=0x7f020008;
        public static final int continue_text=0x7f020009;
        public static final int continuebutton=0x7f02000a;
        public static final int disabled=0x7f02000b;
        public static final int gameover=0x7f02000c;
        public static final int green=0x7f02000d;
        public static final int green_lit=0x7f02000e;
        public static final int help_but=0x7f02000f;
        public static final int help_but_on=0x7f020010;
        public static final int help_content=0x7f020011;
        public static final int helpbutton=0x7f020012;
        public static final int highscore=0x7f020013;
        public static final int hint_0x=0x7f020014;
        public static final int hint_1x=0x7f020015;
        public static final int hint_2x=0x7f020016;
        public static final int hint_3x=0x7f020017;
        public static final int hint_4x=0x7f020018;
        public static final int hint_5x=0x7f020019;
        public static final int hint_green_off2=0x7f02001a;
        public static final int hint_lit=0x7f02001b;
        public static final int hint_off=0x7f02001c;
        public static final int hint_on=0x7f02001d;
        public static final int hint_text=0x7f02001e;
        public static final int hintbutton=0x7f02001f;
        public static final int hintbuttonstates=0x7f020020;
        public static final int how_to_play=0x7f020021;
        public static final int info_but=0x7f020022;
        public static final int info_but_on=0x7f020023;
        public static final int infobutton=0x7f020024;
        public static final int launcher=0x7f020025;
        public static final int level=0x7f020026;
        public static final int level_text=0x7f020027;
        public static final int lookalike_logo_alt=0x7f020028;
        public static final int lookalikes=0x7f020029;
        public static final int lookalikes_logo=0x7f02002a;
        public static final int lookalikes_small=0x7f02002b;
        public static final int mag_glass=0x7f02002c;
        public static final int new_hiscore=0x7f02002d;
        public static final int newgame_text=0x7f02002e;
        public static final int newgame_text_off=0x7f02002f;
        public static final int newgamebutton=0x7f020030;
        public static final int newgametext=0x7f020031;
        public static final int orange=0x7f020032;
        public static final int orange_lit=0x7f020033;
        public static final int oval=0x7f020034;
        public static final int play_text=0x7f020035;
        public static final int retry_text=0x7f020036;
        public static final int retrybutton=0x7f020037;
        public static final int score=0x7f020038;
        public static final int startbutton=0x7f020039;
        public static final int time_text=0x7f02003a;
        public static final int timer_bevel=0x7f02003b;
        public static final int timerbarshape=0x7f02003c;
        public static final int timerclip=0x7f02003d;
        public static final int ui_bot=0x7f02003e;
        public static final int ui_horiz_1=0x7f02003f;
        public static final int ui_horiz_2=0x7f020040;
        public static final int ui_vert_1=0x7f020041;
        public static final int ui_vert_2=0x7f020042;
    }
    public static final class id {
        public static final int LinearLayout1=0x7f090030;
        public static final int RelativeLayout1=0x7f09002e;
        public static final int TableRow01=0x7f090008;
        public static final int about_findapollo=0x7f090002;
        public static final int about_lookalikes=0x7f090000;
        public static final int adLayout=0x7f090036;
        public static final int advertisement=0x7f090037;
        public static final int creditsLayout=0x7f090001;
        public static final int gameoverHighScore=0x7f09000c;
        public static final int gameoverHighScoreAlert=0x7f09000b;
        public static final int gameoverNewGameButton=0x7f09000d;
        public static final int gameover_image=0x7f09000a;
        public static final int gameover_layout=0x7f090009;
        public static final int helpLayout=0x7f09000e;
        public static final int helpScrollContents=0x7f090010;
        public static final int highDigits=0x7f090032;
        public static final int highLayout=0x7f090031;
        public static final int hintButton=0x7f090041;
        public static final int hintLabel=0x7f090040;
        public static final int homeButtonAbout=0x7f090015;
        public static final int homeButtonHelp=0x7f090020;
        public static final int homeContinueButton=0x7f090019;
        public static final int homeLayout=0x7f090011;
        public static final int homeLoadProgress=0x7f09001b;
        public static final int homeLoadStatus=0x7f09001c;
        public static final int homeLoadingLayout=0x7f09001a;
        public static final int homePlayNewGameButton=0x7f090018;
        public static final int homeRetryButton=0x7f09001f;
        public static final int homeRetryLayout=0x7f09001d;
        public static final int homeRetryText=0x7f09001e;
        public static final int homeStartLayout=0x7f090017;
        public static final int home_buttons=0x7f090014;
        public static final int home_game_buttons=0x7f090016;
        public static final int home_lookalikes=0x7f090013;
        public static final int home_title_frame=0x7f090012;
        public static final int levelBonusHints=0x7f090023;
        public static final int levelBonusText=0x7f090021;
        public static final int levelBonusTime=0x7f090022;
        public static final int levelButtonPlay=0x7f09002a;
        public static final int levelButtonRetry=0x7f090029;
        public static final int levelLayoutLoading=0x7f090024;
        public static final int levelLayoutRetry=0x7f090027;
        public static final int levelLoadingBkgd=0x7f09002b;
        public static final int levelLoadingLEFT=0x7f09003d;
        public static final int levelLoadingProgress=0x7f090025;
        public static final int levelLoadingRIGHT=0x7f090043;
        public static final int levelLoadingText=0x7f090026;
        public static final int levelRetryText=0x7f090028;
        public static final int levelText=0x7f090033;
        public static final int levelViewLEFT=0x7f09003c;
        public static final int levelViewRIGHT=0x7f090042;
        public static final int lookalikesLogo=0x7f090039;
        public static final int lookalikesSmall=0x7f09002f;
        public static final int magnifyingGlass=0x7f090038;
        public static final int mainCenterLayout=0x7f09003b;
        public static final int mainGameLayout=0x7f09003a;
        public static final int mainLayout=0x7f09002c;
        public static final int mainTimerLayout=0x7f09003e;
        public static final int mainTopLayout=0x7f09002d;
        public static final int menu_about=0x7f090044;
        public static final int menu_help=0x7f090045;
        public static final int menu_newgame=0x7f090046;
        public static final int scoreDigits=0x7f090035;
        public static final int scoreLayout=0x7f090034;
        public static final int spyTimer=0x7f09003f;
        public static final int tableLayout1=0x7f090003;
        public static final int tableRow1=0x7f090004;
        public static final int tableRow2=0x7f090005;
        public static final int tableRow3=0x7f090006;
        public static final int tableRow4=0x7f090007;
        public static final int viewHowToPlay=0x7f09000f;
    }
    public static final class layout {
        public static final int about=0x7f030000;
        public static final int credits=0x7f030001;
        public static final int gameover=0x7f030002;
        public static final int help=0x7f030003;
        public static final int home=0x7f030004;
        public static final int level=0x7f030005;
        public static final int loading=0x7f030006;
        public static final int main=0x7f030007;
    }
    public static final class menu {
        public static final int menu=0x7f080000;
    }
    public static final class string {
        public static final int app_name=0x7f040000;
        public static final int levelLoadErrorMsgInternet=0x7f040002;
        public static final int levelLoadErrorMsgMemory=0x7f040001;
    }
    public static final class style {
        public static final int Dialogs=0x7f070000;
        public static final int Theme_Background=0x7f070001;
        public static final int Theme_LevelBonus=0x7f070002;
        public static final int Theme_NoBackground=0x7f070003;
    }
    public static final class styleable {
        public static final int[] com_admob_android_ads_AdView = { 
            0x7f010000, 0x7f010001, 0x7f010002, 0x7f010003,
            0x7f010004
        };
        public static final int com_admob_android_ads_AdView_backgroundColor = 0;
        public static final int com_admob_android_ads_AdView_keywords = 3;
        public static final int com_admob_android_ads_AdView_primaryTextColor = 1;
        public static final int com_admob_android_ads_AdView_refreshInterval = 4;
        public static final int com_admob_android_ads_AdView_secondaryTextColor = 2;
    }
}
