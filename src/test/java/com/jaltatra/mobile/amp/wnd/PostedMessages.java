package com.jaltatra.mobile.amp.wnd;

import com.jaltatra.mobile.amp.engine.ShadowNDKAppFunction;
import com.jaltatra.mobile.amp.inf.NDKAppFunction;

import java.util.ArrayList;
import java.util.List;

/** Reads, without blocking, what the code posted to the engine's stand-in for one thread. */
final class PostedMessages {
	/**
	 * Posted after everything already queued. Reading stops when it comes back, so GetMessage
	 * never waits on an empty queue.
	 */
	private static final int MARK = -0x5e5;

	static List<ShadowNDKAppFunction.Msg> take(long threadId) throws InterruptedException {
		NDKAppFunction.JavaPostThreadMessage(threadId, 0, MARK, 0, 0, 0, 0);
		List<ShadowNDKAppFunction.Msg> list = new ArrayList<>();
		for (ShadowNDKAppFunction.Msg m; (m = ShadowNDKAppFunction.GetMessage(threadId)).message != MARK;)
			list.add(m);
		return list;
	}
}
