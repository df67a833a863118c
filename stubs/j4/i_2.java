package j4;

import androidx.datastore.core.SimpleActor;
import datastore.i0_2;
import kotlinx.coroutines.channels.Channel;

/**
 * Stand-in for the shrunk class that merges datastore-core's SimpleActor (and, elsewhere, Flutter's
 * BasicMessageChannel): v is the actor's message queue, over the real actor's channel (reached
 * through its synthetic accessor).
 */
public final class i_2 {
  public final Object v;

  public i_2(SimpleActor actor) {
    this.v = new v9.e((Channel) i0_2.call(SimpleActor.class, null, "access$getMessageQueue$p", actor));
  }
}
