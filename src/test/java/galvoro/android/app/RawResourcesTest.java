/*
 * Tests the raw resources under Robolectric. rawIds collects every static final int field of R$raw
 * by reflection, and both tests walk that list: one opens each id through read, the other checks
 * each name and id against the resource table. Neither test depends on the other's state.
 */
package galvoro.android.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.content.res.Resources;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Runs the two jobs of R$raw against the app's resource table under Robolectric: opening a raw
 * file by its id, and going between a name and its id.
 */
@RunWith(RobolectricTestRunner.class)
public class RawResourcesTest
{
    private static final String PACKAGE = "galvoro.android.app";

    /**
     * Taken from the Robolectric application, so both tests query the same resource table.
     */
    private final Resources resources = RuntimeEnvironment.getApplication().getResources();

    /**
     * Every id opens a file that is not empty, and the ones read here hold what their names say.
     */
    @Test
    public void opensEveryRawFileByItsId() throws Exception
    {
        for (Field field : rawIds())
        {
            // The field name is the assertion message, so a failure names the empty resource.
            assertTrue(field.getName(), read(field.getInt(null)).length > 0);
        }
        assertTrue(new String(read(R$raw.ayp_youtube_player), StandardCharsets.UTF_8).contains("<html"));
        // ISO_8859_1 maps every byte to a character, so this check works whatever the file's real
        // encoding is.
        assertTrue(new String(read(R$raw.joda_zoneinfomap), StandardCharsets.ISO_8859_1).contains("Europe/London"));
    }

    /**
     * Every name gives back its id and every id its name; an id past the table and a name in
     * another form than the resource's are not found.
     */
    @Test
    public void mapsEveryNameToItsIdAndBack() throws Exception
    {
        List<Field> fields = rawIds();
        // Pins the number of ids collected by rawIds, so adding or dropping a raw file makes this
        // fail.
        assertEquals(493, fields.size());
        for (Field field : fields)
        {
            assertEquals(field.getName(), resources.getResourceEntryName(field.getInt(null)));
            assertEquals(field.getName(), field.getInt(null), resources.getIdentifier(field.getName(), "raw", PACKAGE));
        }
        // Relies on places_keep holding the highest raw id, so the next id has no entry.
        assertThrows(Resources.NotFoundException.class, () -> resources.getResourceEntryName(R$raw.places_keep + 1));
        // getIdentifier returns 0 when nothing matches.
        assertEquals(0, resources.getIdentifier("Europe/London", "raw", PACKAGE));
    }

    private static List<Field> rawIds()
    {
        List<Field> fields = new ArrayList<>();
        for (Field field : R$raw.class.getFields())
        {
            int modifiers = field.getModifiers();
            // Only static int fields can be read with getInt(null), and the filter drops every
            // other public field.
            if (Modifier.isStatic(modifiers) && Modifier.isFinal(modifiers) && field.getType() == int.class)
            {
                fields.add(field);
            }
        }
        return fields;
    }

    private byte[] read(int id) throws IOException
    {
        // Try-with-resources closes the stream even when reading throws.
        try (InputStream in = resources.openRawResource(id))
        {
            return in.readAllBytes();
        }
    }
}
