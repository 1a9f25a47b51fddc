/*
 * Parses API answers into plain objects. Each answer type's JSONObject constructor calls Read,
 * which walks the type's public fields by reflection and fills each one from the JSON key of the
 * same name. Nested objects and list elements are built through their own JSONObject constructors,
 * so one call reads a whole answer recursively. Types passed between activities in intent extras
 * implement Serializable, which is why the Status they hold does too.
 */
package cn.ralrotra.client145478.api;

import java.io.Serializable;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.lang.reflect.ParameterizedType;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The API's answers. Each type is read from the answer's JSONObject, whose names are the Java
 * field names; a field the answer lacks keeps its default.
 */
public class Model {

	/**
	 * Fills o's public fields from jo: strings, ints, booleans, nested types and lists of them.
	 */
	static void Read(Object o, JSONObject jo) throws Exception {
		// getFields returns only public fields, inherited ones included. isNull is true both for a
		// missing key and for JSON null, so either case leaves the field's initial value, e.g. an
		// empty list or a new Status.
		for (Field f : o.getClass().getFields()) {
			String name = f.getName();
			if (Modifier.isStatic(f.getModifiers()) || jo.isNull(name))
				continue;
			// The types handled directly are String, int, boolean and ArrayList. Any other, such
			// as long, is read as a nested model and needs a public JSONObject constructor, or
			// getConstructor throws.
			Class<?> type = f.getType();
			if (type == String.class)
				f.set(o, jo.getString(name));
			else if (type == int.class)
				f.setInt(o, jo.getInt(name));
			else if (type == boolean.class)
				f.setBoolean(o, jo.getBoolean(name));
			else if (type == ArrayList.class) {
				// The element class comes from the field's generic type, e.g. CItem for
				// ArrayList<CItem>, and must have a public JSONObject constructor.
				Class<?> itemType = (Class<?>) ((ParameterizedType) f
						.getGenericType()).getActualTypeArguments()[0];
				JSONArray array = jo.getJSONArray(name);
				ArrayList<Object> list = new ArrayList<Object>();
				for (int i = 0; i < array.length(); i++)
					list.add(itemType.getConstructor(JSONObject.class)
							.newInstance(array.getJSONObject(i)));
				f.set(o, list);
			} else
				f.set(o, type.getConstructor(JSONObject.class).newInstance(
						jo.getJSONObject(name)));
		}
	}

	public static class Status implements Serializable {
		/**
		 * The boolean shares its name with the class, so an answer reads as
		 * {"Status":{"Status":true,"ReturnCode":"x"}} and callers test result.Status.Status.
		 */
		public boolean Status = false;
		public String ReturnCode = "";

		/**
		 * The no-argument constructor gives the default false status used before any answer is
		 * read.
		 */
		public Status() {
		}

		public Status(JSONObject jo) throws Exception {
			Read(this, jo);
		}
	}

	public static class APIStatus implements Serializable {
		public Status Status = new Status();

		public APIStatus(JSONObject jo) throws Exception {
			Read(this, jo);
		}
	}

	public static class ActionItem implements Serializable, Cloneable {
		public int ActionID = 0;
		public int ActionType = 0;
		public String ActionName = "";
		public int ZID = 0;
		public String SourceID = "";
		public String ActionParam = "";
		public int UIControl = 0;
		public boolean UIBack = false;
		public boolean UIWindows = false;
		public int DynaID = 0;
		public boolean DefaultAction = false;
		public String IMG = "";
		public String APIURL = "";
		public int CacheTime = 0;

		/**
		 * CListActivity uses this to build an item from bare ZID and ActionID extras.
		 */
		public ActionItem() {
		}

		public ActionItem(JSONObject jo) throws Exception {
			Read(this, jo);
		}

		@Override
		public ActionItem clone() {
			try {
				return (ActionItem) super.clone();
			} catch (CloneNotSupportedException e) {
				throw new RuntimeException(e);
			}
		}

		/**
		 * The item as JSON text, which new ActionItem(JSONObject) reads back.
		 */
		public String Encode() {
			JSONObject jo = new JSONObject();
			try {
				// Each field goes in under its own name with its current value, which are the same
				// keys Read looks up.
				for (Field f : getClass().getFields())
					jo.put(f.getName(), f.get(this));
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
			return jo.toString();
		}
	}

	public static class ActionResult {
		public Status Status = new Status();
		public ArrayList<ActionItem> ActionItems = new ArrayList<ActionItem>();

		public ActionResult(JSONObject jo) throws Exception {
			Read(this, jo);
		}
	}

	public static class LoginStatusInfo {
		public Status Status = new Status();
		public String LoginStr = "";

		public LoginStatusInfo(JSONObject jo) throws Exception {
			Read(this, jo);
		}
	}

	public static class AutoRegStatusInfo {
		public Status Status = new Status();
		public String LoginStr = "";
		public String UserName = "";
		public String PassWord = "";

		public AutoRegStatusInfo(JSONObject jo) throws Exception {
			Read(this, jo);
		}
	}

	public static class NewCheck {
		public Status Status = new Status();
		public int NewCount = 0;
		public String NewLastID = "";

		public NewCheck(JSONObject jo) throws Exception {
			Read(this, jo);
		}
	}

	public static class CItem {
		public String Title = "";
		public String AddDate = "";
		public String IMG = "";
		/**
		 * Starts as a blank ActionItem, so a CItem whose answer lacks one still has an item to
		 * open.
		 */
		public ActionItem ActionItem = new ActionItem();

		public CItem(JSONObject jo) throws Exception {
			Read(this, jo);
		}
	}

	public static class ListInfo {
		public Status Status = new Status();
		public ArrayList<CItem> CItems = new ArrayList<CItem>();

		public ListInfo(JSONObject jo) throws Exception {
			Read(this, jo);
		}
	}

	/**
	 * Serializable so that main can pass it whole as the "zidinfo" extra, together with its Status
	 * and ActionItems.
	 */
	public static class ZIDInfo implements Serializable {
		public Status Status = new Status();
		public int ZID = 0;
		public String ZName = "";
		public ArrayList<ActionItem> ActionItems = new ArrayList<ActionItem>();

		public ZIDInfo() {
		}

		public ZIDInfo(JSONObject jo) throws Exception {
			Read(this, jo);
		}
	}

	public static class ZIDList {
		public Status Status = new Status();
		public ArrayList<ZIDInfo> ZIDInfos = new ArrayList<ZIDInfo>();

		public ZIDList(JSONObject jo) throws Exception {
			Read(this, jo);
		}
	}

	public static class HtmlPageInfo {
		public Status Status = new Status();
		public String Title = "";
		public String Html = "";
		public int ContentType = 0;
		public ArrayList<ActionItem> ActionItems = new ArrayList<ActionItem>();

		public HtmlPageInfo(JSONObject jo) throws Exception {
			Read(this, jo);
		}
	}

	/**
	 * One form field, or one catalog entry: its name, the title shown and its value.
	 */
	public static class FormItem {
		public String Name = "";
		public String Title = "";
		public String Value = "";

		public FormItem(JSONObject jo) throws Exception {
			Read(this, jo);
		}
	}

	public static class ApiFormShowList {
		public Status Status = new Status();
		public ArrayList<FormItem> FormItems = new ArrayList<FormItem>();
		public ArrayList<ActionItem> ActionItems = new ArrayList<ActionItem>();

		public ApiFormShowList(JSONObject jo) throws Exception {
			Read(this, jo);
		}
	}

	public static class ApiSelectLists {
		public Status Status = new Status();
		public ArrayList<FormItem> SelectItems = new ArrayList<FormItem>();

		public ApiSelectLists(JSONObject jo) throws Exception {
			Read(this, jo);
		}
	}

	public static class Share2AIID {
		public Status Status = new Status();
		public String URL = "";

		public Share2AIID(JSONObject jo) throws Exception {
			Read(this, jo);
		}
	}

	public static class Share2ActionItem {
		public Status Status = new Status();
		/**
		 * Unlike the other nested fields, this stays null when the answer lacks ActionItem.
		 */
		public ActionItem ActionItem = null;

		public Share2ActionItem(JSONObject jo) throws Exception {
			Read(this, jo);
		}
	}

	public static class NotifyInfo {
		public Status Status = new Status();
		public String ID = "";
		public String Title = "";
		public String Content = "";

		public NotifyInfo(JSONObject jo) throws Exception {
			Read(this, jo);
		}
	}

	public static class UpdateInfo {
		public Status Status = new Status();
		public String Version = "";
		public String URL = "";

		public UpdateInfo(JSONObject jo) throws Exception {
			Read(this, jo);
		}
	}
}
