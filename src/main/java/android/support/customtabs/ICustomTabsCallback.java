/*
 * Delivers Custom Tabs callback events arriving over Binder to a local implementation. Stub
 * registers itself under the interface descriptor, and onTransact maps each transaction code to
 * one callback: 2 navigation event, 3 extra callback, 4 message channel ready, 5 post message, 6
 * relationship validation result. Each branch checks the descriptor, reads the arguments in the
 * order the sender wrote them, calls the method and writes an empty success reply. Subclasses
 * supply the five callback methods.
 */
package android.support.customtabs;

import android.net.Uri;
import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface ICustomTabsCallback extends IInterface {
  void onExtraCallback(String callbackName, Bundle args) throws RemoteException;

  void onMessageChannelReady(Bundle extras) throws RemoteException;

  void onNavigationEvent(int navigationEvent, Bundle extras) throws RemoteException;

  void onPostMessage(String message, Bundle extras) throws RemoteException;

  void onRelationshipValidationResult(int relation, Uri requestedOrigin, boolean result, Bundle extras) throws RemoteException;

  abstract class Stub extends Binder implements ICustomTabsCallback {
    public Stub() {
      // Binding the descriptor to this object lets a same-process lookup by that descriptor return
      // this instance directly instead of going through parcels.
      attachInterface(this, "android.support.customtabs.ICustomTabsCallback");
    }

    @Override
    public IBinder asBinder() {
      return this;
    }

    @Override
    public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
      String message;
      // Starts null and is filled only when the sender's presence flag is nonzero, so a missing
      // Bundle reaches the callback as null; only one branch runs per call, so one variable serves
      // them all.
      Bundle bundle = null;
      if (code != 2) {
        if (code != 3) {
          if (code != 4) {
            if (code != 5) {
              if (code != 6) {
                if (code != 1598968902) {
                  // Codes other than 2 to 6 and the interface transaction fall through to Binder's
                  // default handling, which decides the result.
                  return super.onTransact(code, data, reply, flags);
                }
                // Interface transaction: reply with the descriptor
                reply.writeString("android.support.customtabs.ICustomTabsCallback");
                return true;
              }
              // enforceInterface throws if the caller wrote a different descriptor, so no argument
              // is read from a parcel meant for another interface.
              data.enforceInterface("android.support.customtabs.ICustomTabsCallback");
              int relation = data.readInt();
              // Each nullable argument is preceded by an int presence flag, and zero means nothing
              // follows it. The reads must stay in this order: relation, flagged Uri, boolean sent
              // as int, flagged Bundle.
              Uri requestedOrigin = data.readInt() != 0 ? Uri.CREATOR.createFromParcel(data) : null;
              // Booleans travel as ints, so any nonzero value reads as true.
              boolean result = data.readInt() != 0;
              if (data.readInt() != 0) {
                bundle = Bundle.CREATOR.createFromParcel(data);
              }
              onRelationshipValidationResult(relation, requestedOrigin, result, bundle);
              // Marks the reply as successful; an exception thrown by the callback is not caught
              // here, so this line is then never reached.
              reply.writeNoException();
              return true;
            }
            data.enforceInterface("android.support.customtabs.ICustomTabsCallback");
            message = data.readString();
            if (data.readInt() != 0) {
              bundle = Bundle.CREATOR.createFromParcel(data);
            }
            onPostMessage(message, bundle);
            reply.writeNoException();
            return true;
          }
          data.enforceInterface("android.support.customtabs.ICustomTabsCallback");
          if (data.readInt() != 0) {
            bundle = Bundle.CREATOR.createFromParcel(data);
          }
          onMessageChannelReady(bundle);
          reply.writeNoException();
          return true;
        }
        data.enforceInterface("android.support.customtabs.ICustomTabsCallback");
        String callbackName = data.readString();
        if (data.readInt() != 0) {
          bundle = Bundle.CREATOR.createFromParcel(data);
        }
        onExtraCallback(callbackName, bundle);
        reply.writeNoException();
        return true;
      }
      data.enforceInterface("android.support.customtabs.ICustomTabsCallback");
      int navigationEvent = data.readInt();
      if (data.readInt() != 0) {
        bundle = Bundle.CREATOR.createFromParcel(data);
      }
      onNavigationEvent(navigationEvent, bundle);
      reply.writeNoException();
      return true;
    }
  }
}
