package com.solvovo.christmas2012;

public final class R {
    public static final class array {
        public static final int SettingLuciSlitta=0x7f060000;
        public static final int SettingLuciSlittaValue=0x7f060001;
    }
    public static final class attr {
    }
    public static final class drawable {
        public static final int albero=0x7f020000;
        public static final int aloneblu=0x7f020001;
        public static final int alonegiallo=0x7f020002;
        public static final int alonerosso=0x7f020003;
        public static final int babbonatale=0x7f020004;
        public static final int fiamma2=0x7f020005;
        public static final int fiocconeve1=0x7f020006;
        public static final int fire=0x7f020007;
        public static final int ghirlandanatale4=0x7f020008;
        public static final int icon=0x7f020009;
        public static final int provatexture2=0x7f02000a;
        public static final int sfondoadv=0x7f02000b;
        public static final int slittaluci=0x7f02000c;
        public static final int slittaluci_sfondo=0x7f02000d;
        public static final int vetrotexture2=0x7f02000e;
    }
    public static final class id {
        public static final int Btnpubblicita=0x7f070002;
        public static final int adView=0x7f070001;
        public static final int btnXLWP=0x7f070003;
        public static final int linearLayout1=0x7f070000;
    }
    public static final class raw {
        public static final int albero=0x7f040000;
        public static final int alberoluciblu=0x7f040001;
        public static final int alberolucigialle=0x7f040002;
        public static final int alberolucirosse=0x7f040003;
        public static final int fiammacandela=0x7f040004;
        public static final int fotorame=0x7f040005;
        public static final int fuoco=0x7f040006;
        public static final int ghiluciblu=0x7f040007;
        public static final int ghilucigialle=0x7f040008;
        public static final int ghilucirosse=0x7f040009;
        public static final int ghirlanda=0x7f04000a;
        public static final int opachi4=0x7f04000b;
        public static final int pendolo=0x7f04000c;
        public static final int pendolominuti=0x7f04000d;
        public static final int pendoloore=0x7f04000e;
        public static final int slitta=0x7f04000f;
        public static final int tendeluciblu=0x7f040010;
        public static final int tendelucigialle=0x7f040011;
        public static final int tendelucirosse=0x7f040012;
    }
    public static final class string {
        public static final int app_name=0x7f050000;
        public static final int lwp_author=0x7f050003;
        public static final int lwp_desc=0x7f050002;
        public static final int lwp_name=0x7f050001;
        public static final int picker_toast_prefix=0x7f050004;
        public static final int picker_toast_suffix=0x7f050005;
        public static final int settings_title=0x7f050006;
    }
    public static final class xml {
        public static final int main=0x7f030000;
        public static final int settings=0x7f030001;
        public static final int wallpaper=0x7f030002;
    }
}
