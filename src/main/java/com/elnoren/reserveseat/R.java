package com.elnoren.reserveseat;

public final class R {
    public static final class ResourceId{
        private ResourceId(){
        }
        public static int btnCancel=2131296702;
        public static int btnOk=2131296769;
        public static int btnSelectOK=2131296811;
        public static int llAutoSeat=2131299399;
        public static int llHelp=2131299450;
        public static int llPic=2131299483;
        public static int llQuickSeat=2131299488;
        public static int llReserve=2131299496;
        public static int llReserveDetail=2131299497;
        public static int llReserveSeat=2131299498;
        public static int llReservehelp=2131299499;
        public static int llSeatInfo=2131299509;
        public static int llreserve=2131299820;
        public static int options1=2131300327;
        public static int options2=2131300328;
        public static int options3=2131300329;
        public static int optionspicker=2131300331;
        public static int parentView=2131300375;
        public static int pbLoading=2131300400;
        public static int rlAuto_address=2131300870;
        public static int rlAuto_time=2131300871;
        public static int rlCurReserve=2131300934;
        public static int rvFinishReserve=2131301535;
        public static int rvRoom=2131301544;
        public static int rvSeat=2131301546;
        public static int topBar=2131302335;
        public static int toplbar=2131302365;
        public static int tvAddress=2131302404;
        public static int tvAutoSeat=2131302432;
        public static int tvAuto_address=2131302433;
        public static int tvAuto_lab_address=2131302434;
        public static int tvAuto_lab_time=2131302435;
        public static int tvAuto_time=2131302436;
        public static int tvCancel=2131302459;
        public static int tvCancelReserve=2131302460;
        public static int tvCurReserve=2131302531;
        public static int tvFinishReserve=2131302586;
        public static int tvFinish_address=2131302588;
        public static int tvFinish_seat=2131302589;
        public static int tvFinish_status=2131302590;
        public static int tvFinish_time=2131302591;
        public static int tvFloorName=2131302593;
        public static int tvHelp=2131302641;
        public static int tvInfo=2131302656;
        public static int tvInfo1=2131302657;
        public static int tvInfo2=2131302658;
        public static int tvInfo3=2131302659;
        public static int tvMyReserve=2131302803;
        public static int tvOk=2131302833;
        public static int tvQuickSeat=2131302890;
        public static int tvReserveAddress=2131302940;
        public static int tvReserveSeatCode=2131302941;
        public static int tvReserveTime=2131302942;
        public static int tvResult_tip=2131302947;
        public static int tvRoomName=2131302964;
        public static int tvSeatNo=2131302986;
        public static int tvSelectable=2131303001;
        public static int tvSelectableLogo=2131303002;
        public static int tvSelected=2131303003;
        public static int tvSelectedLogo=2131303005;
        public static int tvTime=2131303071;
        public static int tvTipInfo=2131303087;
        public static int tvTitle=2131303091;
        public static int tvUnselect=2131303120;
        public static int tvUnselecteLogo=2131303121;
        public static int tvVerifyResult=2131303141;
        public static int tv_enable_num=2131303428;
        public static int tv_roomId=2131303831;
    }

    public static final class array {
        private array(){
        }
        public static int time_array=2130903090;
        public static int time_int_array=2130903091;

    }

    public static final class color {
        private color(){
        }
        public static int bg_top_bar=2131099904;

    }

    public static final class drawable {
        private drawable(){
        }
        public static int bg_circular_corner_10_white=2131231194;
        public static int bg_reserve_info=2131231418;
        public static int bg_room_name=2131231423;
        public static int bg_white_border_d9d9d9=2131231509;
        public static int blue_solid_corner_0099ff=2131231557;
        public static int common_white_stroke_bg=2131232048;
        public static int cur_reserve=2131232216;
        public static int finish_reserve=2131232906;
        public static int gray_solid_corner_bcbcbc=2131232968;
        public static int ic_seat_right_arrow=2131233803;
        public static int img_back_button=2131234578;
        public static int my_reserve=2131235234;
        public static int seat_auto=2131236082;
        public static int seat_help=2131236083;
        public static int seat_info_tag=2131236084;
        public static int seat_quick=2131236085;
        public static int seat_select_ok=2131236086;
        public static int seat_selectable=2131236087;
        public static int seat_selected=2131236088;
        public static int seat_unselect=2131236089;

    }

    public static final class layout {
        private layout(){
        }
        public static int activity_choose_seat=2131492934;
        public static int activity_myreserve_info=2131493161;
        public static int activity_qrcode_verify=2131493201;
        public static int activity_seat_autochoose=2131493255;
        public static int activity_seat_main=2131493256;
        public static int head_myreserveinfo=2131494199;
        public static int item_my_finish_reserve=2131494563;
        public static int item_room_view=2131494702;
        public static int item_seat_view=2131494717;
        public static int quick_seat_pickerview=2131495408;
        public static int reserveseat_result=2131495423;

    }

    public static final class string {
        private string(){
        }
        public static int action_settings=2131886213;
        public static int address=2131886249;
        public static int app_name=2131886300;
        public static int autoseat=2131886426;
        public static int choose_tag=2131886763;
        public static int four_hour=2131888304;
        public static int help=2131888488;
        public static int moduleName=2131889499;
        public static int myAppointment=2131889599;
        public static int my_cur_reserve=2131889608;
        public static int my_finish_reserve=2131889610;
        public static int my_reserve_cancel=2131889622;
        public static int my_reservecode=2131889623;
        public static int no_seatinfo=2131889743;
        public static int one_hour=2131890003;
        public static int quickseat=2131890736;
        public static int seat=2131891096;
        public static int seat_tipinfo=2131891097;
        public static int seatinfo=2131891098;
        public static int state_breach=2131891570;
        public static int state_cancel=2131891571;
        public static int state_end_early=2131891574;
        public static int state_end_sign=2131891575;
        public static int state_finish=2131891576;
        public static int state_finish_early=2131891577;
        public static int state_start=2131891579;
        public static int three_hour=2131891892;
        public static int time=2131891893;
        public static int tip_Beyondbyme=2131891906;
        public static int tip_Beyondme=2131891907;
        public static int tip_reserve_canceling=2131891941;
        public static int two_hour=2131892190;

    }
}
