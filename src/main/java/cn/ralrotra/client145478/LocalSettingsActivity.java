/*
 * Builds a settings screen in code with five entries: background notification, vibration, check
 * interval, and the start and end hours of checking. Each entry's starting state, value and
 * summary are read from stored preferences when the hierarchy is built. Each change listener
 * updates that entry's summary. Every listener except the background switch's also writes the new
 * value into the preferences file by a fixed key. Changing the interval restarts CheckNewService,
 * and toggling the background switch starts or stops it.
 */
package cn.ralrotra.client145478;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceScreen;

/**
 * Builds the settings screen in code. Its values are read from and written to the
 * "cn.ralrotra.client145478_preferences" file.
 */
public class LocalSettingsActivity extends PreferenceActivity {
	// 定时列表
	final String[] entries = { "每5分钟", "每30分钟", "每小时", "每2小时" };
	/**
	 * Interval values are in milliseconds and pair by index with entries, so 300000 ms is 5
	 * minutes and 7200000 ms is 2 hours; entryValues[3] is the fallback interval.
	 */
	final String[] entryValues = { "300000", "1800000", "3600000", "7200000" };
	// 时间列表
	final String[] starthours = { "0", "1", "2", "3", "4", "5", "6", "7", "8",
			"9", "10", "11", "12" };
	/**
	 * Start hours run from 0 to 12 and end hours from 13 to 24, so any start picked from these
	 * lists is earlier than any end.
	 */
	final String[] endhours = { "13", "14", "15", "16", "17", "18", "19", "20",
			"21", "22", "23", "24" };

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		MyApplication.getInstance().addActivity(this);
		setPreferenceScreen(createPreferenceHierarchy());
		// 设置列表背景与缓存区背景
		this.getListView().setBackgroundColor(Color.TRANSPARENT);
		this.getListView().setCacheColorHint(Color.TRANSPARENT);
		// This replaces the transparent list background set just above with the content color,
		// while the transparent cache hint stays.
		this.getListView().setBackgroundColor(
				this.getResources().getColor(R.color.contentbg));
	}

	/**
	 * Each preference is created, seeded from stored values, given a listener and then added to
	 * the root, so the whole tree exists before it is shown.
	 */
	private PreferenceScreen createPreferenceHierarchy() {
		PreferenceScreen root = getPreferenceManager().createPreferenceScreen(
				this);
		final SharedPreferences sp = this
				.getSharedPreferences("cn.ralrotra.client145478_preferences",
						Context.MODE_PRIVATE);

		sp.getBoolean("vibrate", false);
		sp.getString("lastID", "0");
		// The interval is read from the "interval" key, which the list's listener writes, not from
		// the list's own "checknewcontent" key; when nothing is stored it falls back to the 2-hour
		// value.
		String interval = sp.getString("interval", entryValues[3]);
		// Defaults are starthours[7] = "7" and endhours[7] = "20".
		final String starttime = sp.getString("starttime", starthours[7]);
		final String endtime = sp.getString("endtime", endhours[7]);
		// Background notification defaults to on only when the BackgroundNotification string
		// resource is exactly "1". That default serves both as the checkbox default and as the
		// fallback when reading its stored state.
		Boolean bn = this.getString(R.string.BackgroundNotification).equals("1");
		final CheckBoxPreference bgnotify = new CheckBoxPreference(this);
		bgnotify.setTitle("启用后台通知");

		bgnotify.setKey("bgnotification");
		bgnotify.setDefaultValue(bn);
		Boolean states = getPreferenceManager().getSharedPreferences()
				.getBoolean("bgnotification", bn);
		bgnotify.setSummary(states ? "已开启" : "已关闭");
		bgnotify.setChecked(states);
		final CheckBoxPreference vibr = new CheckBoxPreference(this);
		vibr.setTitle("通知时振动");
		vibr.setKey("vibrate");
		// Vibration defaults to on both as the checkbox default and as the fallback when reading
		// its stored state.
		vibr.setDefaultValue(true);
		boolean vibrst = getPreferenceManager().getSharedPreferences()
				.getBoolean("vibrate", true);
		vibr.setSummary(vibrst ? "已开启" : "已关闭");
		vibr.setChecked(vibrst);

		final ListPreference intervalList = new ListPreference(this);
		intervalList.setTitle("检查新内容");
		intervalList.setKey("checknewcontent");
		intervalList.setEntries(entries);
		intervalList.setEntryValues(entryValues);
		intervalList.setValue(interval);
		// getEntry() returns null when the stored interval is not in entryValues, leaving the
		// summary empty.
		intervalList.setSummary(intervalList.getEntry());
		intervalList
				.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
					// 选项变更时
					public boolean onPreferenceChange(Preference preference,
							Object newValue) {
						// 拿到设置列表项的位置，未找到时取最后一项
						int i = 0, j = entryValues.length - 1;
						// The loop stops one short of the last index, so an unmatched value leaves
						// i on the last entry. For example, "1800000" stops at i = 1 and shows
						// "每30分钟", while an unknown value shows "每2小时".
						for (; i < j; i++) {
							if (entryValues[i].equals(newValue)) {
								break;
							}
						}
						// 设置显示为选定的项
						intervalList.setSummary(entries[i]);
						// 将设定值存入shareprefence
						SharedPreferences.Editor editor = LocalSettingsActivity.this
								.getSharedPreferences(
										"cn.ralrotra.client145478_preferences",
										Context.MODE_PRIVATE).edit();
						editor.putString("interval", (String) newValue);
						// The commit runs before the service restart below, so the file already
						// holds the new interval when CheckNewService starts again.
						editor.commit();
						// 服务重启
						LocalSettingsActivity.this
								.stopService(new Intent(
										LocalSettingsActivity.this,
										CheckNewService.class));
						LocalSettingsActivity.this
								.startService(new Intent(
										LocalSettingsActivity.this,
										CheckNewService.class));
						// Returning true lets the list accept and keep the new value.
						return true;
					}
				});
		// 时间设置
		final ListPreference startl = new ListPreference(this);
		startl.setTitle("检测开始时间");
		startl.setKey("starttime");
		startl.setEntries(starthours);
		// Entries and values are the same hour strings, so the stored value is the shown hour, and
		// the summary only appends "点".
		startl.setEntryValues(starthours);
		startl.setValue(starttime);
		startl.setSummary(starttime + "点");
		startl.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
			public boolean onPreferenceChange(Preference preference,
					Object newValue) {
				startl.setSummary((String) newValue + "点");
				// 将设定值存入shareprefence
				SharedPreferences.Editor editor = LocalSettingsActivity.this
						.getSharedPreferences(
								"cn.ralrotra.client145478_preferences",
								Context.MODE_PRIVATE).edit();
				editor.putString("starttime", (String) newValue);
				editor.commit();
				return true;
			}
		});

		final ListPreference endl = new ListPreference(this);
		endl.setTitle("检测结束时间");
		endl.setKey("endtime");
		endl.setEntries(endhours);
		endl.setEntryValues(endhours);
		endl.setValue(endtime);
		endl.setSummary(endtime + "点");
		endl.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
			public boolean onPreferenceChange(Preference preference,
					Object newValue) {
				endl.setSummary((String) newValue + "点");
				// 将设定值存入shareprefence
				SharedPreferences.Editor editor = LocalSettingsActivity.this
						.getSharedPreferences(
								"cn.ralrotra.client145478_preferences",
								Context.MODE_PRIVATE).edit();
				editor.putString("endtime", (String) newValue);
				editor.commit();

				return true;
			}
		});

		bgnotify.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
			public boolean onPreferenceChange(Preference preference,
					Object newValue) {
				// Only the service is handled here. Turning the switch on starts CheckNewService,
				// turning it off stops it, and returning true lets the checkbox keep its new state
				// under its key.
				if ((Boolean) newValue) {
					LocalSettingsActivity.this.startService(new Intent(
							LocalSettingsActivity.this, CheckNewService.class));
					bgnotify.setSummary("已启用");
				} else {
					LocalSettingsActivity.this.stopService(new Intent(
							LocalSettingsActivity.this, CheckNewService.class));
					bgnotify.setSummary("已关闭");
				}
				return true;
			}
		});

		vibr.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
			public boolean onPreferenceChange(Preference preference,
					Object newValue) {

				vibr.setSummary((Boolean) newValue ? "已开启" : "已关闭");
				LocalSettingsActivity
						.this
						.getSharedPreferences("cn.ralrotra.client145478_preferences",
								Context.MODE_PRIVATE).edit()
						.putBoolean("vibrate", (Boolean) newValue);
				return true;
			}
		});

		// The order of addition is the order the entries appear on screen.
		root.addPreference(bgnotify);// 后台通知
		root.addPreference(vibr);// 振动
		root.addPreference(intervalList);// 间隔设置
		root.addPreference(startl);// 开始时间
		root.addPreference(endl);// 结束时间
		return root;
	}

}
