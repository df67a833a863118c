package d7;

import com.google.firebase.DataCollectionDefaultChange;
import com.google.firebase.events.Event;
import com.google.firebase.events.EventHandler;

/**
 * Stand-in for firebase-common's EventHandler of DataCollectionDefaultChange events under the name
 * the shrunk copies use: each event the real bus hands in reaches onConsentUpdate.
 */
public interface UpdateListener extends EventHandler<DataCollectionDefaultChange> {
  void onConsentUpdate(Update update);

  @Override
  default void handle(Event<DataCollectionDefaultChange> event) {
    onConsentUpdate(new Update(event));
  }
}
