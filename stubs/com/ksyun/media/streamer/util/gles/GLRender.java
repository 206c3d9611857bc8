// Stand-in for the KSYun streamer SDK (com.ksyun.media.streamer): no camera is opened and nothing is pushed: the GL renderer.
package com.ksyun.media.streamer.util.gles;

public class GLRender {
}
