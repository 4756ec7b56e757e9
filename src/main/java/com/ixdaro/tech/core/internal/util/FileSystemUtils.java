package com.ixdaro.tech.core.internal.util;

import com.ixdaro.tech.core.api.exceptions.IxdaRoRuntimeException;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintWriter;
import java.net.MalformedURLException;
import java.net.URI;
import java.net.URL;
import java.nio.charset.Charset;
import java.nio.file.FileSystem;
import java.nio.file.FileSystemAlreadyExistsException;
import java.nio.file.FileSystems;
import java.nio.file.FileVisitResult;
import java.nio.file.FileVisitor;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.SimpleFileVisitor;
import java.nio.file.attribute.BasicFileAttributes;
import java.util.Collections;
import java.util.Scanner;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Various utilities for I/O.
 */
public class FileSystemUtils {

  private static final Logger LOGGER = Logger.getLogger(FileSystemUtils.class.getName());

  private FileSystemUtils() {
    // Private constructor: utility class
  }

  public static boolean exists(String resourcePath) {
    // Files.exists returns false when existence cannot be determined, not only when the path is
    // absent.
    return Files.exists(Paths.get(resourcePath));
  }

  /**
   * Convenience method to get the last modified time as a long.
   *
   * @throws IxdaRoRuntimeException if an I/O error occurs
   */
  public static long getLastModifiedTime(Path path) {
    try {
      // Milliseconds since the epoch.
      return Files.getLastModifiedTime(path).toMillis();
    } catch (IOException e) {
      throw new IxdaRoRuntimeException("Cannot access attributes of " + path, e);
    }
  }

  /**
   * Convenience method to get the last modified time as a long.
   *
   * @throws IxdaRoRuntimeException if an I/O error occurs
   *
   * @see #getLastModifiedTime(Path)
   */
  public static long getLastModifiedTime(File file) {
    return getLastModifiedTime(file.toPath());
  }

  public static void cleanDirectory(String directory) {
    cleanDirectory(new File(directory));
  }

  public static void cleanDirectory(File directory) {
    // The directory itself is kept, and only its entries are deleted.
    if (!directory.exists()) {
      throw new IxdaRoRuntimeException(directory + " does not exist.");
    }
    if (!directory.isDirectory()) {
      throw new IxdaRoRuntimeException(directory + " is not a directory.");
    }
    // The first entry that fails to delete aborts the loop, leaving later entries in place.
    for (File f : directory.listFiles()) {
      deleteRecursive(f);
    }
  }

  /**
   * Lists files directly under a directory.
   *
   * @throws IxdaRoRuntimeException If the directory does not exist, or isn't a directory.
   */
  public static File[] listFiles(String path) {
    File f = new File(path);
    if (f.exists() && f.isDirectory()) {
      // Only direct children are listed, in no guaranteed order.
      return f.listFiles();
    }
    throw new IxdaRoRuntimeException(path + " doesn't exist or is not a directory.");
  }

  /**
   * Reads the content of a file.
   */
  public static String readFile(String path) throws IOException {

    // The "\\A" delimiter makes the whole stream one token. An empty file makes next throw
    // NoSuchElementException. Closing the scanner closes the stream.
    try (Scanner scanner = new Scanner(getResourceAsStream(path)).useDelimiter("\\A")) {
      return scanner.next();
    }
  }

  /**
   * Reads the content of a file with a defined charset.
   */
  public static String readFile(String path, Charset charset) throws IOException {

    // Same whole-stream read as readFile(String), decoded with the given charset.
    try (Scanner scanner = new Scanner(getResourceAsStream(path), charset.name()).useDelimiter("\\A")) {
      return scanner.next();
    }
  }

  /**
   * @return the resource {@link URL} corresponding to the given file path. This method will first
   * look into the classpath resources and otherwise use the file system.
   * @throws MalformedURLException if the file path cannot be converted to a URL.
   */
  public static URL getResourceUrl(String path) throws MalformedURLException {
    URL url = safeGetResourceUrl(path);
    // The classpath wins. The file-system fallback builds a URL even for a missing file, so the
    // result is never null.
    return url != null ? url : Paths.get(path).toUri().toURL();
  }

  /**
   * @return an {@link InputStream} to read from the given resource. This method will first look
   * into the classpath resources and otherwise use the file system.
   * @see #getResourceUrl(String)
   */
  public static InputStream getResourceAsStream(String path) throws IOException {
    // Lookup failures on the classpath are only logged at FINEST, then the file system is tried.
    ClassLoader cl = Thread.currentThread().getContextClassLoader();
    InputStream is = null;
    try {
      is = cl.getResourceAsStream(path);
    } catch (Exception e) {
      // Print some trace if the resource was not found on the CLASSPATH.
      if (LOGGER.isLoggable(Level.FINEST)) {
        LOGGER.log(Level.FINEST, e, () -> "Suppressed an exception because resource '" + path + "' was not found in the classpath.");
      }
    }

    // The file-system fallback throws IOException when the file does not exist either.
    return is != null
        ? is
        : Paths.get(path).toUri().toURL().openStream();
  }

  /**
   * @return an {@link InputStream} to read from the given resource. This method will first look
   * into the classpath resources and otherwise use the file system.
   * @see #getResourceUrl(String)
   */
  public static InputStream getResourceAsStream(Path path) throws IOException {
    // Classpath resource names carry no leading slash, so jar paths are stripped of it before
    // lookup.
    return getResourceAsStream(cleansePath(path));
  }

  /**
   * Checks if a given resource exists on the Classpath or on the file system.
   *
   * @return <code>true</code> if the resource was found on the classpath or on the file system,
   * <code>false</code> otherwise.
   */
  public static boolean hasResource(String path) {

    // Try to get the resource URL
    URL url = safeGetResourceUrl(path);

    // A relative path is checked against the working directory.
    return url != null || Paths.get(path).toFile().exists();
  }

  /**
   * @return the resource {@link URL} corresponding to the given file path. This method will look
   * into the context classloader resources only.
   */
  private static URL safeGetResourceUrl(String path) {
    ClassLoader cl = Thread.currentThread().getContextClassLoader();
    URL url = null;
    try {
      url = cl.getResource(path);
    } catch (Exception e) {
      // Print some trace if the resource was not found on the CLASSPATH.
      if (LOGGER.isLoggable(Level.FINEST)) {
        LOGGER.log(Level.FINEST, e, () -> "Suppressed an exception because resource '" + path + "' was not found in the classpath.");
      }
    }
    return url;
  }

  /**
   * Writes some content to a file. This replaces any existing file.
   */
  public static void writeFile(String path, String content) throws IOException {
    // PrintWriter(String) creates or truncates the file and encodes with the default charset.
    try (PrintWriter out = new PrintWriter(path)) {
      out.print(content);
      out.flush();
    }
  }

  /**
   * Creates a directory if it doesn't already exist.
   *
   * @throws IxdaRoRuntimeException If it could not be created (IOException).
   * @throws IllegalArgumentException If the path is not a directory.
   */
  public static Path getOrCreateDirectory(String first, String... more) throws IllegalArgumentException {
    Path path = Paths.get(first, more);
    // createDirectory creates only the last element, so a missing parent ends in the wrapped
    // IOException.
    if (!Files.exists(path)) {
      try {
        Files.createDirectory(path);
      } catch (IOException e) {
        throw new IxdaRoRuntimeException("Cannot create directory " + path, e);
      }
    }
    // Catches a path that already existed as a regular file.
    if (!Files.isDirectory(path)) {
      throw new IllegalArgumentException(path + " must be a directory.");
    }
    return path;
  }

  /**
   * Creates a file if it doesn't already exist.
   *
   * @throws IxdaRoRuntimeException If it could not be created.
   * @see #getOrCreateFile(Path)
   */
  public static Path getOrCreateFile(String parentDirectory, String fileName) {
    return getOrCreateFile(Paths.get(parentDirectory, fileName));
  }

  /**
   * Creates a file if it doesn't already exist. Returns the given {@link Path path} after ensuring
   * its underlying file has been correctly created.
   *
   * @throws IxdaRoRuntimeException if the file could not be created.
   */
  public static Path getOrCreateFile(final Path pathToFile) {
    try {
      // An existing path is returned untouched, even if it is a directory.
      if (!Files.exists(pathToFile)) {
        Files.createFile(pathToFile);
      }
      return pathToFile;
    } catch (IOException e) {
      throw new IxdaRoRuntimeException("Unable to create file: " + pathToFile, e);
    }
  }

  /**
   * Return a {@link Path} to a directory under the given path.
   * <p>
   * If the given path points to a directory on the filesystem, this directory is used. Otherwise,
   * the path is resolved as a classpath resource, which must itself be a directory.
   *
   * @throws IllegalArgumentException if no suitable directory is found.
   */
  public static Path getDirectory(String path) {
    Path directory = Paths.get(path);
    // A directory on the file system takes precedence over a classpath resource of the same name.
    if (!Files.isDirectory(directory)) {
      URL url = safeGetResourceUrl(directory.toString());
      // Fall back on the classpath resource, if any
      if (url != null) {
        // For a resource inside a jar, Paths.get(URI) needs that jar's file system to be open
        // already, otherwise it throws FileSystemNotFoundException.
        directory = Paths.get(URI.create(url.toExternalForm()));
      }
      if (url == null || !Files.isDirectory(directory)) {
        throw new IllegalArgumentException("'" + path + "' could not be resolved to a directory.");
      }
    }
    return directory;
  }

  /**
   * Deletes the given folder and its content.
   *
   * @param directory the folder to be deleted
   * @see #deleteDirectory(Path)
   */
  public static void deleteDirectory(String directory) {
    deleteDirectory(Paths.get(directory));
  }

  /**
   * Deletes the given folder and its content.
   *
   * @param directory the folder to be deleted
   * @see #deleteRecursive(File)
   */
  public static void deleteDirectory(Path directory) {
    deleteRecursive(directory.toFile());
  }

  /**
   * Perform what the command 'rm -rf' would do. The difference is that this is done in the JVM.
   *
   * @param f file
   */
  public static void deleteRecursive(File f) {
    // Files are deleted on visit and each directory after its contents. walkFileTree does not
    // follow symbolic links, so a link is deleted rather than its target. A missing f goes to the
    // else branch and fails there.
    if (f.isDirectory()) {
      try {
        Files.walkFileTree(f.toPath(), new SimpleFileVisitor<Path>() {
          @Override
          public FileVisitResult visitFile(Path file, BasicFileAttributes attrs) throws IOException {
            Files.delete(file);
            return FileVisitResult.CONTINUE;
          }

          @Override
          public FileVisitResult postVisitDirectory(Path dir, IOException exc) throws IOException {
            // A non-null exc means listing the directory failed. Rethrowing stops the walk.
            if (exc == null) {
              try {
                Files.delete(dir);
              } catch (IOException e) {
                e.printStackTrace();
                throw e;
              }

              return FileVisitResult.CONTINUE;
            } else {
              // directory iteration failed; propagate exception
              exc.printStackTrace();
              throw exc;
            }
          }

        });
      } catch (IOException e) {
        // The walk stops at the first failure, so part of the tree may remain.
        throw new IxdaRoRuntimeException("Error while deleting directory " + f, e);
      }

    } else {
      try {
        Files.delete(f.toPath());
      } catch (IOException e) {
        throw new IxdaRoRuntimeException("Unable to delete file " + f, e);
      }
    }
  }

  /**
   * Walks the file tree of the resource at the <code>dirUri</code> to apply the given
   * <code>visitor</code>.
   * <p>
   * It allows to iterate on the content of a resource that may be packaged in a regular file
   * system directory, or in a JAR.
   * <p>
   * If it is packaged in a JAR, a "full JAR file system view" is created for the complete JAR
   * archive, which is closed at the end of the walking.
   *
   * <p> This method walks the file tree, visiting files and directories, in what can be seen as a
   * "virtual depth-first search". </p>
   *
   * @param dirUri the URI to walk through.
   * @param visitor the {@link FileVisitor}.
   *
   * @see Files#walkFileTree(Path, FileVisitor)
   */
  public static void walkFileTree(final URI dirUri, final FileVisitor<Path> visitor) {
    final String scheme = dirUri.getScheme();
    // dirUri must carry a scheme. Only jar and file are handled.
    if (scheme.equals("jar")) {
      String resourceAbsolutePath = dirUri.toString();
      String resourceRelativePath = StringUtil.getSubstringFromPattern(resourceAbsolutePath, "!\\/(.*)");
      // Only the part after "!/" is walked, and when none is found the call fails.
      if (resourceRelativePath == null || resourceRelativePath.isEmpty()) {
        throw new IxdaRoRuntimeException(
            "Cannot find the relative path of the resource in the jar: " + resourceAbsolutePath
        );
      }
      // A newly created jar file system is closed by try-with-resources once the walk ends.
      try (FileSystem fs = FileSystems.newFileSystem(dirUri, Collections.emptyMap())) {
        // Any remaining '!' characters are removed from the inner path.
        Path myPath = fs.getPath(resourceRelativePath.replace("!", ""));
        Files.walkFileTree(myPath, visitor);
      } catch (FileSystemAlreadyExistsException e) {
        // If the FileSystem has already been initialized previously by another code.
        final FileSystem fs = FileSystems.getFileSystem(dirUri);
        // This file system was opened elsewhere, so it is left open here.
        try {
          Path myPath = fs.getPath(resourceRelativePath.replace("!", ""));
          Files.walkFileTree(myPath, visitor);
        } catch (IOException ex) {
          throw new IxdaRoRuntimeException("Error while reading the resource at " + dirUri, ex);
        }
      } catch (IOException e) {
        throw new IxdaRoRuntimeException("Error while reading the resource at " + dirUri, e);
      }
    } else if (scheme.equals("file")) {
      try {
        Files.walkFileTree(Paths.get(dirUri), visitor);
      } catch (IOException e) {
        throw new IxdaRoRuntimeException("Error while reading the resource at " + dirUri, e);
      }
    } else {
      throw new IllegalArgumentException("Unexpected URI scheme: " + scheme);
    }
  }

  /**
   * Ensures a path does not start with a leading "/" if it is a URI to a JAR. The code will expect
   * the path to be of the form "myDir/fileName.ext", either for directories inside a JAR or on
   * the filesystem.
   *
   * @param path The {@link Path path} to cleanse.
   *
   * @return A cleaned {@link String} respecting the aforementioned constraints.
   */
  public static String cleansePath(final Path path) {
    String p = path.toString();
    // Only jar paths lose the slash, e.g. "/conf/a.properties" inside a jar becomes
    // "conf/a.properties". Default file-system paths have the file scheme and are returned as they
    // are.
    if (path.toUri().getScheme().equals("jar") && p.charAt(0) == '/') {
      return p.substring(1);
    } else {
      return p;
    }
  }

}
