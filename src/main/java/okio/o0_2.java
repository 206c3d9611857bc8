/*
 * A static Java entry point for building okio sinks and sources from files, streams, sockets, NIO
 * paths and class loaders. It also wraps them with a Cipher, MessageDigest or Mac, or buffers
 * them. Every method holds no state and passes its arguments unchanged to p0_2 or q0_2, returning
 * that result as is. The Kotlin metadata lists okio/p0 and okio/q0 as the code behind it. So any
 * change in behaviour belongs in those classes, not here.
 */
package okio;

import java.io.Closeable;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.nio.file.OpenOption;
import java.nio.file.Path;
import java.security.MessageDigest;

import javax.crypto.Cipher;
import javax.crypto.Mac;

import kotlin.jvm.functions.Function1;

import org.codehaus.mojo.animal_sniffer.IgnoreJRERequirement;
import org.jetbrains.annotations.NotNull;

@kotlin.Metadata(
   d1 = {"okio/p0", "okio/q0"},
   d2 = {},
   k = 4,
   mv = {1, 6, 0}
)
public final class o0_2 {
   // n and o reach different p0_2 methods; o also passes the boolean flag through, so the two
   // differ only in that argument.
   @kotlin.jvm.JvmOverloads
   @NotNull
   public static final Sink n(@NotNull File file) throws FileNotFoundException {
      return p0_2.l(file);
   }

   @kotlin.jvm.JvmOverloads
   @NotNull
   public static final Sink o(@NotNull File file, boolean flag) throws FileNotFoundException {
      return p0_2.m(file, flag);
   }

   // Takes a base r_2 and a t0_2 path and returns an r_2 from p0_2.k; IOException from there
   // propagates to the caller.
   @NotNull
   public static final r_2 m(@NotNull r_2 base, @NotNull t0_2 path) throws IOException {
      return p0_2.k(base, path);
   }

   @NotNull
   public static final Sink a(@NotNull File file) throws FileNotFoundException {
      return p0_2.b(file);
   }

   @NotNull
   public static final Sink p(@NotNull OutputStream stream) {
      return p0_2.n(stream);
   }

   @NotNull
   public static final Sink q(@NotNull Socket socket) throws IOException {
      return p0_2.o(socket);
   }

   @NotNull
   public static final r_2 b(@NotNull ClassLoader loader) {
      return p0_2.c(loader);
   }

   // IgnoreJRERequirement tells Animal Sniffer to accept the java.nio.file types used here, which
   // older Java runtimes lack; the same holds for w.
   @IgnoreJRERequirement
   @NotNull
   public static final Sink r(@NotNull Path path, @NotNull OpenOption... options) throws IOException {
      return p0_2.p(path, options);
   }

   @NotNull
   public static final Source t(@NotNull File file) throws FileNotFoundException {
      return p0_2.r(file);
   }

   @NotNull
   public static final Source u(@NotNull InputStream stream) {
      return p0_2.s(stream);
   }

   @NotNull
   public static final Source v(@NotNull Socket socket) throws IOException {
      return p0_2.t(socket);
   }

   @IgnoreJRERequirement
   @NotNull
   public static final Source w(@NotNull Path path, @NotNull OpenOption... options) throws IOException {
      return p0_2.u(path, options);
   }

   // The cipher and hashing wrappers below pair a sink or source with a Cipher, MessageDigest or
   // Mac and return the matching okio wrapper type.
   @NotNull
   public static final CipherSink f(@NotNull Sink sink, @NotNull Cipher cipher) {
      return p0_2.d(sink, cipher);
   }

   @NotNull
   public static final CipherSource g(@NotNull Source source, @NotNull Cipher cipher) {
      return p0_2.e(source, cipher);
   }

   @NotNull
   public static final HashingSink h(@NotNull Sink sink, @NotNull MessageDigest digest) {
      return p0_2.f(sink, digest);
   }

   @NotNull
   public static final HashingSink i(@NotNull Sink sink, @NotNull Mac mac) {
      return p0_2.g(sink, mac);
   }

   @NotNull
   public static final HashingSource j(@NotNull Source source, @NotNull MessageDigest digest) {
      return p0_2.h(source, digest);
   }

   @NotNull
   public static final HashingSource k(@NotNull Source source, @NotNull Mac mac) {
      return p0_2.i(source, mac);
   }

   // Takes an AssertionError and gives back the boolean answer from p0_2.j.
   public static final boolean l(@NotNull AssertionError error) {
      return p0_2.j(error);
   }

   // Default-argument form of o(File, boolean)
   public static Sink s(File file, boolean flag, int mask, Object marker) throws FileNotFoundException {
      // The int mask and Object marker are handed to p0_2.q together with the file and flag.
      return p0_2.q(file, flag, mask, marker);
   }

   // JvmName gives this method the JVM name blackhole; it takes no arguments and returns the Sink
   // from q0_2.a.
   @kotlin.jvm.JvmName(
      name = "blackhole"
   )
   @NotNull
   public static final Sink c() {
      return q0_2.a();
   }

   @NotNull
   public static final BufferedSink d(@NotNull Sink sink) {
      return q0_2.b(sink);
   }

   @NotNull
   public static final BufferedSource e(@NotNull Source source) {
      return q0_2.c(source);
   }

   // The type bounds tie block's parameter to the closeable's own type and make block's result
   // type R the return type.
   public static final <T extends Closeable, R> R x(T closeable, @NotNull Function1<? super T, ? extends R> block) {
      return q0_2.d(closeable, block);
   }
}
