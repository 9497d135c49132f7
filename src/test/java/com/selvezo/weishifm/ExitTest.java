/*
 * Checks that each exit flow of ExitFlows really ends the process. It launches the flow in a
 * separate java process with the same classpath and collects everything that process prints. It
 * then requires the pause marker and exit status 0, using the child's output as the assertion
 * message.
 */
package com.selvezo.weishifm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;

/**
 * Closing the app ends the process: each flow of ExitFlows runs in a JVM of its own, which the
 * app must end with status 0 after pausing the running download.
 */
public class ExitTest {

	/**
	 * Uses surefire's test classpath when Maven provides one, and otherwise this JVM's own. stderr
	 * is merged into stdout, and the stream is read to its end before waitFor so a full pipe
	 * cannot stall the child. Status 2 means main reached its own exit, that is, the app did not
	 * end the process.
	 */
	private static void endsTheProcess(String flow) throws Exception {
		String classpath = System.getProperty("surefire.test.class.path", System.getProperty("java.class.path"));
		Process process = new ProcessBuilder(System.getProperty("java.home") + File.separator + "bin" + File.separator + "java",
				"-Drobolectric.usePreinstrumentedJars=false", "-Dfile.encoding=UTF-8", "-cp", classpath,
				ExitFlows.class.getName(), flow).redirectErrorStream(true).start();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try (InputStream in = process.getInputStream()) {
			in.transferTo(out);
		}
		String output = out.toString("UTF-8");
		int status = process.waitFor();
		assertTrue(output, output.contains("EXIT-FLOW downloads paused"));
		assertEquals(output, 0, status);
	}

	@Test
	public void theBackKeyOnRecommendAsksPausesDownloadsAndClosesTheApp() throws Exception {
		endsTheProcess("backKeyOnRecommend");
	}

	@Test
	public void theTimedExitPausesDownloadsNearItsEndAndClosesTheApp() throws Exception {
		endsTheProcess("timedExit");
	}

	@Test
	public void exitNowClosesTheAppWhenTheTrackEnds() throws Exception {
		endsTheProcess("exitNowAfterTheTrack");
	}
}
