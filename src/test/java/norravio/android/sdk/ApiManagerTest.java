package norravio.android.sdk;

import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.*;
import java.util.concurrent.TimeUnit;

import norravio.android.sdk.api.ProgressRequestBody;
import norravio.android.sdk.exception.ServerException;
import norravio.android.sdk.internal.HttpConfig;

import okio.Buffer;

import org.junit.*;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.*;

/** The cloud SDK client: headers, error mapping, upload progress (download: NorravioFragmentTest). */
@RunWith(RobolectricTestRunner.class)
public class ApiManagerTest {
    @Rule public TemporaryFolder tmp = new TemporaryFolder();
    private final String auth = HttpConfig.getAuthorization("ann", "pc1", "t0k");

    @Before
    public void setUp() {
        ApiManager.forceReleaseApis();
    }

    /** Both clients send language, user agent and auth value; an error answer becomes a ServerException with its detail. */
    @Test
    public void clientsSendHeadersAndMapErrors() throws Exception {
        List<Headers> seen = new ArrayList<>();
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", ex -> {
            seen.add(ex.getRequestHeaders());
            byte[] body = "{\"code\":\"quota\",\"message\":\"Over quota\"}".getBytes("UTF-8");
            ex.sendResponseHeaders(403, body.length);
            ex.getResponseBody().write(body);
            ex.close();
        });
        server.start();
        String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
        try {
            Throwable api = ApiManager.getNorravioAPI(url, auth).getUserInfoV2().test().awaitDone(5, TimeUnit.SECONDS).errors().get(0);
            Throwable download = assertThrows(ServerException.class,
                    () -> ApiManager.getNorravioDownloadApi(url, auth).downloadFile("1", "m1", "/a.dwg", "", tmp.newFile()));
            for (Throwable e : new Throwable[]{api, download}) {
                assertEquals("quota", ((ServerException) e).getErrorDetail().getCode());
                assertEquals("Over quota", e.getMessage());
            }
        } finally {
            server.stop(0);
        }
        assertEquals(2, seen.size());
        for (Headers h : seen) {
            assertEquals(Locale.getDefault().toLanguageTag(), h.getFirst("Accept-Language"));
            assertTrue(h.getFirst("User-Agent").startsWith("NorravioCAD/"));
            assertEquals(auth, h.getFirst("Authorization"));
        }
    }

    /** The upload body streams the file, reporting progress up to its length. */
    @Test
    public void progressRequestBodyStreamsFileWithProgress() throws Exception {
        byte[] bytes = new byte[5000];
        new Random(2).nextBytes(bytes);
        File file = tmp.newFile();
        Files.write(file.toPath(), bytes);
        List<Long> written = new ArrayList<>();
        Buffer sink = new Buffer();
        new ProgressRequestBody(file, (done, length) -> {
            assertEquals(5000, length);
            written.add(done);
        }).writeTo(sink);
        assertArrayEquals(bytes, sink.readByteArray());
        assertEquals(Arrays.asList(2048L, 4096L, 5000L), written);
    }
}
