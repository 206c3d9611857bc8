package com.calvodor.av;

import com.calvodor.av.impl.ZalveToAVManagerImpl;

/**
 * The audio/video call SDK's front. The rings are asset paths the app sets: the ring-back a caller hears
 * (out-call ring) and the ring of a call coming in (in-call ring); with none set AVAudioHelper plays its own.
 */
public abstract class ZalveToAVManager {

	public static ZalveToAVManager getInstance() {
		return ZalveToAVManagerImpl.getInstance();
	}

	public abstract void setOutCallRing(String assetPath);

	public abstract String getOutCallRing();

	public abstract void setInCallRing(String assetPath);

	public abstract String getInCallRing();
}
