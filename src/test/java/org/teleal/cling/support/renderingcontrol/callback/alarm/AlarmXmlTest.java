/*
 * Checks that an alarm written with AlarmInfo.convert2AlarmXml and wrapped as a device alarm list
 * is read back field for field by AlarmInfoParser.parseAlarmList. An entry carrying the
 * sleep-timer name is left out of the result.
 */
package org.teleal.cling.support.renderingcontrol.callback.alarm;

import static org.junit.Assert.assertEquals;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Alarm XML as sent to the speaker, read back from its alarm list. */
@RunWith(RobolectricTestRunner.class)
public class AlarmXmlTest {

	@Test
	public void alarmWrittenIsReadBackAndTheSleepTimerIsSkipped() {
		AlarmInfo a = new AlarmInfo();
		a.setName("Wake");
		// Every field is set to a value other than its default, so a field that is dropped while
		// parsing would fail an assertion below.
		a.setUTCTime("2020-01-02 06:30:00");
		a.setTrigger(AlarmInfo.AlarmTrigger.EveryWeek);
		a.setDaysSpecial("1:1:1:1:1:0:0");
		a.setMethod(AlarmInfo.AlarmMethod.PlayQueue);
		a.setContext("MyQueue");
		a.setEnable(AlarmInfo.AlarmEnable.Disable);
		AlarmInfo timer = new AlarmInfo();
		// This name marks the sleep-timer entry that parseAlarmList skips.
		timer.setName("定时关闭_queue_clock");
		String list = "<AlarmList><Item1>" + AlarmInfo.convert2AlarmXml(a) + "</Item1><Item2>"
				+ AlarmInfo.convert2AlarmXml(timer) + "</Item2></AlarmList>";

		List<AlarmInfo> back = AlarmInfoParser.parseAlarmList(list);

		// Two items go in and one comes back, because the timer in Item2 is skipped.
		assertEquals(1, back.size());
		AlarmInfo b = back.get(0);
		assertEquals("Wake", b.getName());
		assertEquals("2020-01-02 06:30:00", b.getUTCTime());
		assertEquals(AlarmInfo.AlarmTrigger.EveryWeek, b.getTrigger());
		// The day string comes back exactly as it was set.
		assertEquals("1:1:1:1:1:0:0", b.getDaysSpecial());
		assertEquals(AlarmInfo.AlarmMethod.PlayQueue, b.getMethod());
		assertEquals("MyQueue", b.getContext());
		assertEquals(AlarmInfo.AlarmEnable.Disable, b.getEnable());
	}
}
