/*
 * Models a widget UI element with an id, a label, an action string and an enabled flag, built from
 * explicit values or from a JSON object. The action falls back to "default" when none is given.
 * The delegate passed in is held only weakly and read back through getActionDelegate, which
 * returns null once it has been collected. Equality and hashing use only id and action, so
 * elements that differ only in label or enabled state compare equal.
 */
package com.intuit.appshellwidgetinterface.widget;

import com.intuit.appshellwidgetinterface.callbacks.IErrorCallback;

import java.lang.ref.WeakReference;

import org.json.JSONObject;

public class WidgetElement {
   public static final String DEFAULT_ACTION = "default";

   public interface WidgetElementActionDelegate {
      void handleWidgetUIElementAction(WidgetElement element, IErrorCallback errorCallback);
   }

   public WidgetElement(String groupID, String label, String action, boolean enabled, WidgetElementActionDelegate actionDelegate) {
      this.id = groupID;
      this.label = label;
      this.setAction(action);
      this.enabled = enabled;
      setActionDelegate(actionDelegate);
   }

   public WidgetElement(JSONObject jsonObject, WidgetElementActionDelegate actionDelegate) throws Exception {
      this.id = jsonObject.getString("id");
      // Field initializers run before this body, so action starts as default and enabled as true.
      // A type present in the JSON is stored directly, bypassing setAction, so an empty type stays
      // empty. getString throws when id or displayName is missing.
      if (jsonObject.has("type")) {
         this.action = jsonObject.getString("type");
      } else {
         this.setAction("default");
      }
      this.label = jsonObject.getString("displayName");
      if (jsonObject.has("enabled")) {
         this.enabled = jsonObject.getBoolean("enabled");
      }
      setActionDelegate(actionDelegate);
   }

   public WidgetElementActionDelegate getActionDelegate() {
      if (this.actionDelegate != null) {
         return this.actionDelegate.get();
      } else {
         return null;
      }
   }

   /**
    * The weak reference keeps the element from holding its delegate alive. setActionDelegate
    * always creates the reference, even around null.
    */
   private WeakReference<WidgetElementActionDelegate> actionDelegate;

   private void setActionDelegate(WidgetElementActionDelegate actionDelegate) {
      this.actionDelegate = new WeakReference<>(actionDelegate);
   }

   public String id;
   public String label;
   public String action = DEFAULT_ACTION;
   public boolean enabled = true;

   public boolean isCancelElement() {
      return "cancel".equals(this.action);
   }

   @Override
   public boolean equals(Object obj) {
      // Return false if obj is not of WidgetElement type
      if (!(obj instanceof WidgetElement)) return false;

      // comparing values of two fields in the given data object
      WidgetElement elem = (WidgetElement) obj;
      // Null-safe comparison of id and action only; label and enabled are ignored.
      return (this.id == null ? elem.id == null : this.id.equals(elem.id)) &&
              (this.action == null ? elem.action == null : this.action.equals(elem.action));
   }

   @Override
   public int hashCode() {
      // Uses the same two fields as equals, so equal elements share a hash. For example, a null id
      // and a null action give 31*0+0 = 0.
      int result = this.id == null ? 0 : this.id.hashCode();
      return 31 * result + (this.action == null ? 0 : this.action.hashCode());
   }

   public static WidgetElement createCancelElement(WidgetElementActionDelegate actionDelegate) {
      // Both id and action are "cancel", so isCancelElement returns true for this element.
      return new WidgetElement("cancel", "Cancel", "cancel", true, actionDelegate);
   }

   private void setAction(String action) {
      // Null or empty input becomes "default"; for example, "" has length 0 and maps to default.
      if(action == null || action.length() <= 0 ) {
         this.action = DEFAULT_ACTION;
      } else {
         this.action = action;
      }
   }
}
