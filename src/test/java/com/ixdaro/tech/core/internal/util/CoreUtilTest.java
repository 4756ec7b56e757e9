/*
 * Exercises the core helpers: collection and class utilities, file reading, writing, listing and
 * deletion, resource loading, file tree walks over a folder and inside a jar, and property
 * building and cloning. All files are created under a JUnit temporary directory, so nothing
 * outside it is touched.
 */
package com.ixdaro.tech.core.internal.util;

import static org.junit.jupiter.api.Assertions.*;

import com.ixdaro.tech.core.api.util.Pair;
import java.io.InputStream;
import java.net.URI;
import java.nio.file.*;
import java.nio.file.attribute.BasicFileAttributes;
import java.util.*;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class CoreUtilTest {

  @TempDir
  Path dir;

  @Test
  void collections() {
    // Duplicates come back once each as a set: 1 occurs twice and 3 three times, so the result is
    // {1, 3}, and 2 is absent.
    assertEquals(Set.of(1, 3), CollectionUtil.findDuplicates(List.of(1, 2, 3, 1, 3, 3)));
    final List<Object> merged = new ArrayList<>();
    // The merged iterator yields the inputs in argument order and passes over the empty middle
    // iterator without stopping early.
    CollectionUtil.merge(List.of(1, 2).iterator(), List.<Integer>of().iterator(), List.of(3).iterator()).forEachRemaining(merged::add);
    assertEquals(List.of(1, 2, 3), merged);
    assertEquals(List.of("a"), CollectionUtil.filterAndCast(List.of("a", 1), String.class));
    assertEquals(List.of(new Pair<>("k", "v"), new Pair<>("k2", "v2")), StringCollections.createPairList("k", "v", "k2", "v2"));
    // An odd number of strings leaves the last key without a value, which is refused.
    assertThrows(IllegalArgumentException.class, () -> StringCollections.createPairList("k", "v", "k2"));
  }

  @Test
  void classes() {
    // Superclasses are listed from the class itself upward, ending at Object.
    assertEquals(List.of(Integer.class, Number.class, Object.class), ClassUtil.getSuperClasses(Integer.class).toList());
    assertTrue(ClassUtil.getExtendedClassesAndImplementedInterfaces(ArrayList.class).toList().containsAll(List.of(AbstractList.class, List.class, Collection.class, Iterable.class)));
    assertEquals(Integer.class, ClassUtil.primitiveToWrapper(int.class));
    assertEquals(String.class, ClassUtil.primitiveToWrapper(String.class));
  }

  @Test
  void filesAndProperties() throws Exception {
    final Path sub = FileSystemUtils.getOrCreateDirectory(dir.toString(), "sub");
    final String file = sub.resolve("a.properties").toString();
    FileSystemUtils.writeFile(file, "k=v\n");
    assertEquals("k=v\n", FileSystemUtils.readFile(file));
    assertEquals(1, FileSystemUtils.listFiles(sub.toString()).length);
    assertTrue(FileSystemUtils.hasResource(file));
    try (InputStream in = FileSystemUtils.getResourceAsStream(file)) {
      assertEquals('k', in.read());
    }
    assertEquals("v", PropertiesUtil.loadProperties(file).getProperty("k"));
    // A service descriptor resource name also yields properties, not just a file path.
    assertNotNull(PropertiesUtil.loadProperties("META-INF/services/com.ixdaro.tech.core.internal.contributions.IRegistryContributor"));

    final Path jar = dir.resolve("t.jar");
    // Builds a jar holding d/x.txt through the zip file system provider; closing it in the try
    // block writes the archive before it is walked.
    try (FileSystem zip = FileSystems.newFileSystem(URI.create("jar:" + jar.toUri()), Map.of("create", "true"))) {
      Files.createDirectories(zip.getPath("d"));
      Files.writeString(zip.getPath("d", "x.txt"), "x");
    }
    final List<String> seen = new ArrayList<>();
    final SimpleFileVisitor<Path> visitor = new SimpleFileVisitor<>() {
      @Override
      public FileVisitResult visitFile(Path f, BasicFileAttributes a) {
        seen.add(f.getFileName().toString());
        return FileVisitResult.CONTINUE;
      }
    };
    FileSystemUtils.walkFileTree(sub.toUri(), visitor);
    FileSystemUtils.walkFileTree(URI.create("jar:" + jar.toUri() + "!/d"), visitor);
    assertEquals(List.of("a.properties", "x.txt"), seen);
    // A scheme that is neither the file nor the jar one used above is refused.
    assertThrows(IllegalArgumentException.class, () -> FileSystemUtils.walkFileTree(URI.create("http://h/d"), visitor));

    FileSystemUtils.deleteDirectory(sub.toString());
    assertFalse(Files.exists(sub));

    final Properties defaults = PropertiesUtil.toProps("d", "1");
    final Properties props = new Properties(defaults);
    props.setProperty("o", "2");
    // The clone keeps the defaults chain instead of copying default entries into its own table:
    // "d" still resolves through getProperty but is not an own key, while "o" is.
    final Properties clone = PropertiesUtil.clone(props);
    assertEquals("1", clone.getProperty("d"));
    assertFalse(clone.containsKey("d"));
    assertEquals("2", clone.get("o"));
    // toProps takes key, value pairs, so a single argument is refused.
    assertThrows(IllegalArgumentException.class, () -> PropertiesUtil.toProps("odd"));
  }
}
