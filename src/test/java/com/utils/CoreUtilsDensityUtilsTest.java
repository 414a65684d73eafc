/*
 * Checks two groups of DensityUtils helpers. evalExpression evaluates integer arithmetic and
 * returns null for anything it cannot compute. The MD5 helpers are compared against digest of the
 * same bytes.
 */
package com.utils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

/**
 * The rules that the parse rules' URL expressions and the font check rest on.
 */
@RunWith(RobolectricTestRunner.class)
public class CoreUtilsDensityUtilsTest {

    @Test
    public void evalExpressionComputesRuleExpressionsAndRejectsTheRest() {
        // "{id/1000}" with id 12345, as PageParser fills a chapter-list URL
        assertEquals(Integer.valueOf(12), DensityUtils.evalExpression("12345/1000"));
        // Arithmetic is integer throughout: (12345-5)%100 is 12340%100, which is 40, and
        // 12345/1000 above truncates to 12.
        assertEquals(Integer.valueOf(40), DensityUtils.evalExpression("(12345-5)%100"));
        assertEquals(Integer.valueOf(7), DensityUtils.evalExpression("1+2*3"));
        // A non-numeric operand, division by zero and an unclosed bracket each give null instead
        // of an exception.
        assertNull(DensityUtils.evalExpression("abc/1000"));
        assertNull(DensityUtils.evalExpression("12/0"));
        assertNull(DensityUtils.evalExpression("(12"));
    }

    @Test
    public void partialMd5HashesFromTheOffsetToTheEnd() throws Exception {
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "font.ttf");
        FileOutputStream out = new FileOutputStream(file);
        out.write("0123456789".getBytes("UTF-8"));
        out.close();

        // The file holds 0123456789, so offset 6 leaves the bytes 6789 and the partial hash equals
        // the digest of that string.
        assertEquals(DensityUtils.digest("6789"), DensityUtils.getPartialMd5(file.getPath(), 6));
        assertEquals(DensityUtils.digest("0123456789"), DensityUtils.getFileMd5(file.getPath()));
        assertNull(DensityUtils.getFileMd5(file.getPath() + ".missing"));
    }
}
