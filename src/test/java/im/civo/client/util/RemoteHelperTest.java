/*
 * Checks that RemoteHelper fails without hanging when its server is unreachable: with the URL of a
 * stub server that was started and then stopped, checkUpgrade throws IOException and
 * uploadToAliyun returns false for a new empty file.
 */
package im.civo.client.util;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.fail;

import im.civo.client.config.AppConfig;
import im.civo.stub.StubServer;

import java.io.IOException;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class RemoteHelperTest {
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	private final RemoteHelper remote = RemoteHelper.getInstance();

	@Test
	public void aServiceOutOfReachIsAnIOException() throws Exception {
		AppConfig.setServerUrl(StubServer.start());
		StubServer.stop();
		try {
			remote.checkUpgrade("1.0");
			fail();
		} catch (IOException e) {
			// expected
		}
		assertFalse(remote.uploadToAliyun(folder.newFile("a.jpg"), null));
	}
}
