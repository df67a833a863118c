/*
 * Builds c1_2 sources for media items, sharing one allocator, extractor adapter and buffer factory
 * among them. The DRM session manager is picked per item: the fixed x0.q_2.a when the item has no
 * DRM configuration, otherwise one built by m8.h_2.n and cached until a different configuration
 * arrives.
 */
package transport;

public final class SourceFactory implements d0_2 {
   public final r0.g_2 allocator;
   public final d6.c0 bufferFactory;
   public final CallbackAdapter adapter;
   public final int bufferSize;
   public l0.w_2 drmSessionManagerProvider;
   public final m8.h_2 drmProvider;

   public SourceFactory(r0.g_2 allocator, i1.q_2 extractorsFactory) {
      // Kind 0 wraps the extractors factory as the adapter passed to each source.
      CallbackAdapter adapter = new CallbackAdapter(0, extractorsFactory);
      m8.h_2 drmProvider = new m8.h_2();
      d6.c0 bufferFactory = new d6.c0(21);
      this.allocator = allocator;
      this.adapter = adapter;
      this.drmProvider = drmProvider;
      this.bufferFactory = bufferFactory;
      this.bufferSize = 1048576;
   }

   @Override
   public final c1_2 b(l0.n0_2 mediaItem) {
      // An item without b fails here before any source is built.
      mediaItem.b.getClass();
      r0.g_2 allocator = this.allocator;
      CallbackAdapter adapter = this.adapter;
      m8.h_2 drmProvider = this.drmProvider;
      drmProvider.getClass();
      mediaItem.b.getClass();
      l0.f0_2 drmConfiguration = mediaItem.b.c;
      x0.q_2 drmSessionManager;
      if (drmConfiguration == null) {
         drmSessionManager = x0.q_2.a;
      } else {
         // Reuse the cached manager while the configuration is unchanged.
         synchronized(drmProvider.u) {
            if (!drmConfiguration.equals(drmProvider.v)) {
               drmProvider.v = drmConfiguration;
               drmProvider.w = m8.h_2.n(drmConfiguration);
            }

            drmSessionManager = (x0.g_2)drmProvider.w;
            drmSessionManager.getClass();
         }
      }

      d6.c0 bufferFactory = this.bufferFactory;
      int bufferSize = this.bufferSize;
      // Not set by this class, so it stays null unless assigned from outside.
      l0.w_2 drmSessionManagerProvider = this.drmSessionManagerProvider;
      return new c1_2(mediaItem, allocator, adapter, drmSessionManager, bufferFactory, bufferSize, drmSessionManagerProvider);
   }
}
