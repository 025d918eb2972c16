/*
 * Each case writes one catalogue with broken content into a fresh folder under the test classpath
 * root. It then expects the EntityLoader constructor to fail with a LoaderException whose cause
 * names the broken item in quotes.
 */
package game.engine.loader;

import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.net.URISyntaxException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.stream.Stream;

import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.Arguments;
import org.junit.jupiter.params.provider.MethodSource;

/**
 * Each case writes a set of catalogues onto the test classpath, all empty but for one file.
 */
class EntityLoaderTest {

	private static final String[] CATALOGUES = {"types", "spritesheets", "animations", "sounds",
			"particleemitters", "boundingboxes", "fixtures", "bodies", "entities"};
	/**
	 * This is the only type in the default catalogue, so the entity() cases pass the type lookup
	 * and fail on their unknown child reference instead.
	 */
	private static final String TYPES = "<types><type name='bounds' class='game.entities.ArenaBounds'/></types>";

	/**
	 * Each case gives the file to replace, its content, and the text the cause message must
	 * contain; the first case puts an entities root where types belong.
	 */
	static Stream<Arguments> brokenCatalogues() {
		return Stream.of(
				Arguments.of("types", "<entities/>", "'entities'"),
				Arguments.of("entities", "<entities><entity name='ghost' type='nothing'/></entities>", "'nothing'"),
				Arguments.of("entities", entity("<animations><animation name='default' reference='spin'/></animations>"), "'spin'"),
				Arguments.of("entities", entity("<sounds><sound name='ping' reference='beep'/></sounds>"), "'beep'"),
				Arguments.of("entities", entity("<boundingboxes><boundingbox name='bounds' reference='box'/></boundingboxes>"), "'box'"),
				Arguments.of("entities", entity("<particleemitters><particleemitter name='e' reference='smoke'/></particleemitters>"), "'smoke'"),
				Arguments.of("fixtures", "<fixtures><fixture name='f'><shape type='hexagon'/></fixture></fixtures>", "'hexagon'"));
	}

	private static String entity(String children) {
		return "<entities><entity name='arena' type='bounds'>" + children + "</entity></entities>";
	}

	@ParameterizedTest
	@MethodSource("brokenCatalogues")
	void aBrokenCatalogueNamesTheCulprit(String file, String content, String culprit) throws Exception {
		String path = writeCatalogues(file, content);

		LoaderException e = assertThrows(LoaderException.class, () -> new EntityLoader(path));

		// The name is looked for on the cause, so the LoaderException must wrap the original
		// error; one without a cause would end in a NullPointerException here.
		String cause = e.getCause().getMessage();
		assertTrue(cause.contains(culprit), cause);
	}

	/**
	 * Numbers each case's folder as /brokencatalogues/1, /2 and so on, so one case's files never
	 * mix with another's. It is static because JUnit makes a new test instance for each case.
	 */
	private static int cases;

	private static String writeCatalogues(String file, String content) throws IOException, URISyntaxException {
		String path = "/brokencatalogues/" + (++cases);
		// The classpath root must be a folder on disk. substring(1) drops the leading slash so
		// that resolve stays inside that folder, while the returned path keeps the slash for
		// classpath lookup.
		Path dir = Paths.get(EntityLoaderTest.class.getResource("/").toURI()).resolve(path.substring(1));
		Files.createDirectories(dir);
		for (String name : CATALOGUES) {
			String xml = name.equals(file) ? content : name.equals("types") ? TYPES : "<" + name + "/>";
			Files.writeString(dir.resolve(name + ".xml"), xml);
		}
		return path;
	}
}
