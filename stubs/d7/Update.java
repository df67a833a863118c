package d7;

import com.google.firebase.DataCollectionDefaultChange;
import com.google.firebase.events.Event;

/**
 * Stand-in for firebase-common's Event of a DataCollectionDefaultChange, whose payload the shrunk
 * copies read as a field.
 */
public final class Update {
  public final DataCollectionDefaultChange payload;

  public Update(Event<DataCollectionDefaultChange> event) {
    this.payload = event.getPayload();
  }
}
