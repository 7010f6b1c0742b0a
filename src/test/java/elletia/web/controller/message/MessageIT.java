/*
 * Creates a sender and two receivers, then sends one message from the sender to a semicolon list
 * that also names an unknown login. It checks the message rows, the receiver's to-do entry, the
 * received list and deletion of the message.
 */
package elletia.web.controller.message;

import static elletia.ItSupport.login;
import static elletia.ItSupport.post;
import static elletia.ItSupport.sql;
import static elletia.ItSupport.value;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** Person-to-person messages through /cms/message/Message.jsp: a MESSAGE row and a to-do for each known receiver. */
public class MessageIT {
	@Test
	public void eachKnownReceiverGetsTheMessageAndATask() throws Exception {
		sql("DELETE FROM WCM_TODO_LIST WHERE TODO_TYPE = 'MESSAGE' AND OPERATOR_ID IN (9881, 9882)");
		sql("DELETE FROM WCM_MESSAGE WHERE RECEIVER_ID IN (9881, 9882)");
		sql("DELETE FROM WCM_USER WHERE USER_ID IN (9880, 9881, 9882)");
		sql("INSERT INTO WCM_USER (USER_ID, LOGIN_ID, PASSWORD, NAME, USER_TYPE, STATUS) VALUES (9880, 'it_sender', 'c2VjcmV0', 'IT sender', 'AUTHOR', 'A'),"
				+ " (9881, 'it_msg_a', 'c2VjcmV0', 'IT a', 'AUTHOR', 'A'), (9882, 'it_msg_b', 'c2VjcmV0', 'IT b', 'AUTHOR', 'A')");
		assertTrue(login("it_sender", "secret").contains("LOGIN_OK"));
		// The receiver list has spaces around its entries and an unknown login; "nobody" is
		// skipped, so exactly two are sent.
		assertTrue(post("/cms/message/Message.jsp", "act=send&RECEIVER=it_msg_a%3B+nobody+%3Bit_msg_b&SUBJECT=it+lunch&MESSAGE=at+noon").contains("SENT 2"));
		// One row per known receiver, each with the same sender, subject and body, ordered by
		// receiver id.
		assertEquals("9881 9880 it lunch at noon,9882 9880 it lunch at noon", value("SELECT GROUP_CONCAT(RECEIVER_ID, ' ', SENDER_ID, ' ', SUBJECT, ' ', MESSAGE ORDER BY RECEIVER_ID) FROM WCM_MESSAGE WHERE RECEIVER_ID IN (9881, 9882)"));

		// the receiver has it in his to-do list, under the message's id
		String id = value("SELECT MESSAGE_ID FROM WCM_MESSAGE WHERE RECEIVER_ID = 9882");
		assertTrue(login("it_msg_b", "secret").contains("LOGIN_OK"));
		String tasks = post("/cms/task/Task.jsp", "act=mine");
		// The to-do row carries the message id after two zero columns.
		assertTrue(tasks, tasks.contains("<td>0</td><td>0</td><td>" + id + "</td>"));
		assertTrue(tasks.contains("<td>it lunch</td>") && tasks.contains("<td>MESSAGE</td>"));
		assertTrue(post("/cms/message/Message.jsp", "act=received").contains("<td>at noon</td>"));
		post("/cms/message/Message.jsp", "act=delete&MESSAGE_ID=" + id);
		// Deleting by id removes the receiver's message row.
		assertEquals("0", value("SELECT COUNT(*) FROM WCM_MESSAGE WHERE MESSAGE_ID = ?", id));
	}
}
