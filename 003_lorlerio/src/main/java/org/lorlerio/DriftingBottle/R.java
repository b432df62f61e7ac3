package org.lorlerio.DriftingBottle;

/**
 * 自动生成的用于应用程序资源的类。
 * 不要修改这里的代码，Android构建工具将自动创建此类。
 */
public final class R {
    public static final class attr {
    }
    public static final class drawable {
        public static final int grievancebc=0x7f020000;
        public static final int grilistbc=0x7f020001;
        public static final int gritm=0x7f020002;
        public static final int haplistbc=0x7f020003;
        public static final int happybc=0x7f020004;
        public static final int happytm=0x7f020005;
        public static final int icon=0x7f020006;
        public static final int inputbc=0x7f020007;
        public static final int listbc=0x7f020008;
        public static final int mkbc=0x7f020009;
        public static final int mklistbc=0x7f02000a;
        public static final int mktm=0x7f02000b;
        public static final int sadbc=0x7f02000c;
        public static final int sadlistbc=0x7f02000d;
        public static final int sadtm=0x7f02000e;
        public static final int show=0x7f02000f;
    }
    public static final class id {
        public static final int ad=0x7f050004;
        public static final int adview_ids=0x7f050015;
        public static final int btn_addhappy=0x7f050003;
        public static final int et_notecontent=0x7f05001f;
        public static final int grievance=0x7f050013;
        public static final int happiness=0x7f050011;
        public static final int item_happy=0x7f050005;
        public static final int listbc=0x7f050000;
        public static final int lv_cur_content=0x7f05001b;
        public static final int lv_cur_date=0x7f05001c;
        public static final int makefriend=0x7f050014;
        public static final int num01=0x7f050006;
        public static final int num02=0x7f050007;
        public static final int num03=0x7f050008;
        public static final int num04=0x7f050009;
        public static final int num05=0x7f05000a;
        public static final int num06=0x7f05000b;
        public static final int num07=0x7f05000c;
        public static final int num08=0x7f05000d;
        public static final int num09=0x7f05000e;
        public static final int num10=0x7f05000f;
        public static final int num11=0x7f050010;
        public static final int sad=0x7f050012;
        public static final int sc_cur_date=0x7f050017;
        public static final int sc_cur_time=0x7f050018;
        public static final int sc_notecontent=0x7f050019;
        public static final int showdate=0x7f050016;
        public static final int showlistname=0x7f050002;
        public static final int title=0x7f050001;
        public static final int tv_cur_date=0x7f05001d;
        public static final int tv_cur_time=0x7f05001e;
        public static final int videoView1=0x7f05001a;
    }
    public static final class layout {
        public static final int happylist=0x7f030000;
        public static final int inputnum=0x7f030001;
        public static final int main=0x7f030002;
        public static final int showcontent=0x7f030003;
        public static final int splash=0x7f030004;
        public static final int style=0x7f030005;
        public static final int writefeeling=0x7f030006;
    }
    public static final class string {
        public static final int app_name=0x7f040001;
        public static final int hello=0x7f040000;
    }
}
