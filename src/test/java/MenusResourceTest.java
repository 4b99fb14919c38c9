import java.lang.reflect.Method;
import java.net.URL;

import org.junit.Before;
import org.junit.Test;
import org.microemu.app.classloader.MIDletClassLoader;
import org.microemu.app.util.MIDletResourceLoader;

import static org.junit.Assert.*;

/**
 * The resource layer the menus load through (keysets, INIT_DATA and strings), on the files the
 * data builder writes: ResourceManager is loaded by MicroEmulator's MIDlet class loader, so that
 * its own reader finds them as in the game.
 */
public class MenusResourceTest {
	private Class resources;

	@Before
	public void load() throws Exception {
		MIDletClassLoader loader = new MIDletClassLoader(getClass().getClassLoader());
		// Resolving "." against the class file's URL gives its directory, and the loader serves
		// classes and resources from there.
		loader.addURL(new URL(getClass().getClassLoader().getResource("Game_KNIGHT.class"), "."));
		// Injected is excluded from the loader's class preprocessing.
		loader.disableClassPreporcessing(org.microemu.Injected.class);
		// MIDlet resource lookups go through this loader.
		MIDletResourceLoader.classLoader = loader;
		// Loaded by the MIDlet loader rather than the test's, so this is a separate class with its
		// own static state. The tests reach it only by reflection.
		resources = loader.loadClass("ResourceManager");
	}

	/**
	 * Takes the first public method with this name and parameter count. Overloads of equal arity
	 * are not told apart.
	 */
	private Object call(String name, Object... args) throws Exception {
		for (Method m : resources.getMethods()) {
			if (m.getName().equals(name) && m.getParameterTypes().length == args.length) {
				return m.invoke(null, args);
			}
		}
		throw new NoSuchMethodException(name);
	}

	private Object get(String name) throws Exception {
		return resources.getField(name).get(null);
	}

	@Test
	public void keysetsAndInitDataReadFromTheAggregate() throws Exception {
		int[] sounds = (int[]) call("getKeyset", 0x250A010B);
		assertEquals(10, sounds.length);
		assertEquals(0x0B00010A, sounds[9]);
		// Reading a keyset leaves no stream open.
		assertNull(get("mStream"));
		// An id that is not a keyset comes back as a one-element array holding itself.
		assertArrayEquals(new int[] {0x02000290}, (int[]) call("getKeyset", 0x02000290));

		call("loadInitData");
		assertArrayEquals(new String[] {"en", "de"}, (String[]) get("mNames"));
		call("selectEntry", "de");
		assertEquals(1, get("mCurrentIndex"));
		// An unknown name falls back to entry 0, while "multi" gives -1.
		call("selectEntry", "xx");
		assertEquals(0, get("mCurrentIndex"));
		call("selectEntry", "multi");
		assertEquals(-1, get("mCurrentIndex"));
		// until a language is chosen, the strings aggregate (255) is that of the first entry
		assertEquals("THANK YOU FOR PLAYING!", new String((byte[]) call("getResource", 0x21FF0277), "UTF-8"));
	}

	@Test
	public void stringsComeFromTheSelectedEntry() throws Exception {
		call("loadInitData");
		call("selectEntry", "de");
		String thanks = (String) call("getString", 0x21FF0277);
		assertEquals("DANKE FÜRS SPIELEN!", thanks);
		// cached: the same object again (TextMenu's blink compares references)
		assertSame(thanks, call("getString", 0x21FF0277));
		assertNull(call("getString", 0));
		// With useRawIds set, getString returns the id as decimal text instead of looking it up.
		resources.getField("useRawIds").set(null, Boolean.TRUE);
		assertEquals("570360465", call("getString", 570360465));
	}
}
