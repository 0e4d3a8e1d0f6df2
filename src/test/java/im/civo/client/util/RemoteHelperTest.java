package im.civo.client.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import im.civo.client.config.AppConfig;
import im.civo.stub.StubServer;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class RemoteHelperTest {
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	private final RemoteHelper remote = RemoteHelper.getInstance();

	@Before
	public void startService() throws IOException {
		AppConfig.setServerUrl(StubServer.start());
	}

	@After
	public void stopService() {
		StubServer.stop();
	}

	@Test
	public void aServiceOutOfReachIsAnIOException() throws Exception {
		StubServer.stop();
		try {
			remote.checkUpgrade("1.0");
			fail();
		} catch (IOException e) {
			// expected
		}
		assertFalse(remote.uploadToAliyun(folder.newFile("a.jpg"), null));
	}

	@Test
	public void anUploadReportsItsSizeThenProgressAndIsServedUnderItsName() throws Exception {
		byte[] data = new byte[20000];
		Arrays.fill(data, (byte) 7);
		File file = folder.newFile("d41d8cd9.jpg");
		FileOutputStream out = new FileOutputStream(file);
		out.write(data);
		out.close();
		final List<Object> calls = new ArrayList<Object>();
		ResultListener listener = new ResultListener() {
			public void onSuccess(Object sent) {
				calls.add(sent);
			}

			public void onFailure(Object total) {
				calls.add("max " + total);
			}
		};

		assertTrue(remote.uploadToAliyun(file, listener));

		assertEquals(Arrays.<Object>asList("max 20000", 8192, 16384, 20000), calls);
		String dest = folder.getRoot() + "/copy.jpg";
		assertArrayEquals(data, remote.downloadFile(AppConfig.imageUrl + file.getName(), null, dest, null, false));
		assertEquals(20000, new File(dest).length());
	}
}
