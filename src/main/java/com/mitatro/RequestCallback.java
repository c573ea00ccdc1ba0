/*
 * Receives a config request's result, either the parsed JSON answer or a RequestError;
 * SyncScheduler.send calls exactly one of them.
 */
package com.mitatro;

import org.json.JSONObject;

public interface RequestCallback {
   void onSuccess(JSONObject response);

   void onError(RequestError error);
}
