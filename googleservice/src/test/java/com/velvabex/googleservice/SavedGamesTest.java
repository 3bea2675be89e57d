/*
 * Checks that JSON saved through GSSDK.saveFile comes back from loadSavefile unchanged, delivered
 * as a path to a file that holds the saved text.
 */
package com.velvabex.googleservice;

import org.junit.Test;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class SavedGamesTest extends GameTest {
    @Test
    public void whatIsSavedIsLoadedBackThroughAFile() throws Exception {
        start();
        takeJs();
        GSSDK.saveFile("{\"level\":3,\"coins\":120}");
        idle();
        assertEquals(Arrays.asList("AppProxy.onSaveFile(true)"), takeJs());

        GSSDK.loadSavefile();
        idle();
        List<String> sent = takeJs();
        assertEquals(1, sent.size());
        assertTrue(sent.get(0), sent.get(0).startsWith("AppProxy.onLoadSavefile(true,'"));
        // The regex keeps the text between ",'" and the final "')", which is the file path.
        String file = sent.get(0).replaceAll(".*,'(.*)'\\)", "$1");
        assertEquals("{\"level\":3,\"coins\":120}", new String(Files.readAllBytes(Paths.get(file)), "UTF-8"));
    }
}
