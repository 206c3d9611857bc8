/*
 * Base class for the per-state call event handlers: each subclass keeps the shared
 * CallStateMachine and reacts to a CallEvent. The KEY_ constants name the payload entries that
 * events carry.
 */
package com.calvodor.av.state;

import com.calvodor.av.entity.CallEvent;
import com.calvodor.av.impl.CallStateMachine;

public abstract class CallStateProcess {
	protected CallStateMachine callStateMachine;
    
    public static final String KEY_REGISTER_RESULT = "key_register_event";
    public static final String KEY_RMC_MSG = "key_rmc_msg";
    public static final String KEY_RJC_MSG = "key_rjc_msg";
    public static final String KEY_RMC_ASR = "key_rmc_asr";
    public static final String KEY_NCR_MSG = "key_ncr_msg";
    
	public abstract void processCallEvent(CallEvent calleEvent);


}
