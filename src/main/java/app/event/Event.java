/*
 * Immutable pairing of an event payload with product data. The priority is fixed at
 * Priority.DEFAULT and the code is always null, so only payload and productData decide equality,
 * the hash and the text form.
 */
package app.event;

import com.google.android.datatransport.Priority;
import com.google.android.datatransport.ProductData;
import m7.EventPayload;

public final class Event {

  public final EventPayload payload;

  public final ProductData productData;

  /**
   * Neither argument is checked, and equals and hashCode both dereference them, so a null payload
   * or productData makes those calls throw.
   */
  public Event(EventPayload payload,
      ProductData productData) {
    this.payload = payload;
    this.productData = productData;
  }

  @Override
  public boolean equals(Object o) {
    if (o == this) {
      return true;
    } else if (o instanceof Event) {
      Event that = (Event) o;
      // The priority term compares the constant with itself and is always true, so it never
      // changes the result.
      return (this.payload.equals(that.payload))
          && (Priority.DEFAULT.equals(Priority.DEFAULT))
          && (this.productData.equals(that.productData))
          ;
    }
    return false;
  }

  @Override
  public int hashCode() {
    int hashCode = 1;
    // Each step multiplies by 1000003 and then XORs in the next part, in the order code, payload,
    // priority, productData; int overflow wraps silently.
    hashCode *= 1000003;
    // the code is always null and contributes 0
    hashCode *= 1000003;
    hashCode ^= payload.hashCode();
    hashCode *= 1000003;
    hashCode ^= Priority.DEFAULT.hashCode();
    hashCode *= 1000003;
    hashCode ^= productData.hashCode();
    return hashCode;
  }

  @Override
  public String toString() {
    StringBuilder sb = new StringBuilder();
    sb.append("Event");
    sb.append("{");
    // The code is printed as a fixed null because the class stores no code.
    sb.append("code=null");
    sb.append(", ");
    sb.append("payload=");
    sb.append(this.payload);
    sb.append(", ");
    sb.append("priority=");
    sb.append(Priority.DEFAULT);
    sb.append(", ");
    sb.append("productData=");
    sb.append(this.productData);
    sb.append("}");
    return sb.toString();
  }
}
