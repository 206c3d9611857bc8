/*
 * Defines the int codes carried in Message.what by the shared handler. MessageHandler acts on
 * three of them: MSG_SHOW_DIALOG, MSG_TOAST and MSG_PULLPLAY_WAIT_TIMEOUT.
 */
package app.state;

public interface MessageCodes {
    /**
     * CODE_A to CODE_O run consecutively from 4199 to 4213, directly after CODE_LOWER_Z.
     */
    public static final int CODE_A = 4199;
    public static final int CODE_B = 4200;
    public static final int CODE_C = 4201;
    public static final int CODE_D = 4202;
    public static final int CODE_E = 4203;
    public static final int CODE_F = 4204;
    public static final int CODE_G = 4205;
    public static final int CODE_H = 4206;
    public static final int CODE_I = 4207;
    public static final int CODE_J = 4208;
    public static final int CODE_K = 4209;
    public static final int CODE_L = 4210;
    public static final int CODE_M = 4211;
    public static final int CODE_N = 4212;
    public static final int CODE_O = 4213;
    /**
     * CODE_P to CODE_W run 4296 to 4303, and CODE_X to CODE_Z below run 4396 to 4398.
     */
    public static final int CODE_P = 4296;
    public static final int CODE_Q = 4297;
    public static final int CODE_R = 4298;
    public static final int CODE_S = 4299;
    public static final int CODE_T = 4300;
    public static final int CODE_U = 4301;
    public static final int CODE_V = 4302;
    public static final int CODE_W = 4303;
    public static final int CODE_X = 4396;
    public static final int CODE_Y = 4397;
    public static final int CODE_Z = 4398;

    /**
     * The only negative code, outside the positive ranges used by all the others.
     */
    public static final int CODE_LOWER_A = -1;
    /**
     * CODE_LOWER_B to CODE_LOWER_W run 4096 to 4117 consecutively, with MSG_SHOW_DIALOG at 4102
     * and MSG_TOAST at 4106 inside that run.
     */
    public static final int CODE_LOWER_B = 4096;
    public static final int CODE_LOWER_C = 4097;
    public static final int CODE_LOWER_D = 4098;
    public static final int CODE_LOWER_E = 4099;
    public static final int CODE_LOWER_F = 4100;
    public static final int CODE_LOWER_G = 4101;
    public static final int MSG_SHOW_DIALOG = 4102;
    public static final int CODE_LOWER_I = 4103;
    public static final int CODE_LOWER_J = 4104;
    public static final int CODE_LOWER_K = 4105;
    public static final int MSG_TOAST = 4106;
    public static final int CODE_LOWER_M = 4107;
    public static final int CODE_LOWER_N = 4108;
    public static final int CODE_LOWER_O = 4109;
    public static final int CODE_LOWER_P = 4110;
    public static final int CODE_LOWER_Q = 4111;
    public static final int CODE_LOWER_R = 4112;
    public static final int CODE_LOWER_S = 4113;
    public static final int CODE_LOWER_T = 4114;
    public static final int CODE_LOWER_U = 4115;
    public static final int CODE_LOWER_V = 4116;
    public static final int CODE_LOWER_W = 4117;
    public static final int CODE_LOWER_X = 4196;
    public static final int CODE_LOWER_Y = 4197;
    public static final int CODE_LOWER_Z = 4198;




    /**
     * The ALT codes span 4239 to 4262 but not in letter order: E_ALT and F_ALT take 4252 and 4253,
     * and G_ALT resumes at 4243.
     */
    public static final int CODE_A_ALT = 4239;
    public static final int CODE_B_ALT = 4240;
    public static final int CODE_C_ALT = 4241;
    public static final int CODE_D_ALT = 4242;
    public static final int CODE_E_ALT = 4252;
    public static final int CODE_F_ALT = 4253;
    public static final int CODE_G_ALT = 4243;
    public static final int CODE_H_ALT = 4244;
    public static final int CODE_I_ALT = 4245;
    public static final int CODE_J_ALT = 4246;
    public static final int CODE_K_ALT = 4247;
    public static final int CODE_L_ALT = 4248;
    /**
     * L_ALT, M_ALT and N_ALT share 4248, so a receiver cannot tell them apart, and Java rejects a
     * switch that lists two of them as separate cases.
     */
    public static final int CODE_M_ALT = 4248;
    public static final int CODE_N_ALT = 4248;
    public static final int CODE_O_ALT = 4249;
    public static final int CODE_P_ALT = 4250;
    public static final int CODE_Q_ALT = 4251;
    public static final int CODE_R_ALT = 4254;
    public static final int CODE_S_ALT = 4255;
    public static final int CODE_T_ALT = 4256;
    public static final int MSG_PULLPLAY_WAIT_TIMEOUT = 4257;
    public static final int CODE_V_ALT = 4258;
    public static final int CODE_W_ALT = 4259;
    public static final int CODE_X_ALT = 4260;
    public static final int CODE_Y_ALT = 4261;
    public static final int CODE_Z_ALT = 4262;

    /**
     * CODE_LOWER_A_ALT follows CODE_Z at 4399. The other lower ALT codes run 4214 to 4238 and skip
     * 4221.
     */
    public static final int CODE_LOWER_A_ALT = 4399;
    public static final int CODE_LOWER_B_ALT = 4214;
    public static final int CODE_LOWER_C_ALT = 4215;
    public static final int CODE_LOWER_D_ALT = 4216;
    public static final int CODE_LOWER_E_ALT = 4217;
    public static final int CODE_LOWER_F_ALT = 4218;
    public static final int CODE_LOWER_G_ALT = 4219;
    public static final int CODE_LOWER_H_ALT = 4220;
    public static final int CODE_LOWER_I_ALT = 4222;
    public static final int CODE_LOWER_J_ALT = 4223;
    public static final int CODE_LOWER_K_ALT = 4224;
    /**
     * Shares 4224 with CODE_LOWER_K_ALT, so the two cannot be told apart either.
     */
    public static final int CODE_LOWER_L_ALT = 4224;
    public static final int CODE_LOWER_M_ALT = 4225;
    public static final int CODE_LOWER_N_ALT = 4226;
    public static final int CODE_LOWER_O_ALT = 4227;
    public static final int CODE_LOWER_P_ALT = 4228;
    public static final int CODE_LOWER_Q_ALT = 4229;
    public static final int CODE_LOWER_R_ALT = 4230;
    public static final int CODE_LOWER_S_ALT = 4231;
    public static final int CODE_LOWER_T_ALT = 4232;
    public static final int CODE_LOWER_U_ALT = 4233;
    public static final int CODE_LOWER_V_ALT = 4234;
    public static final int CODE_LOWER_W_ALT = 4235;
    public static final int CODE_LOWER_X_ALT = 4236;
    public static final int CODE_LOWER_Y_ALT = 4237;
    public static final int CODE_LOWER_Z_ALT = 4238;


}
