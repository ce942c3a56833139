/*
 * Stand-in for a JavaSpace server, which can't be had here: keeps entries in memory as serialized
 * copies. Only write and takeIfExists, which JavaSpaceConnection uses, are served, without
 * transactions or lease objects (entries stay until taken); every other call is refused.
 */
package standin;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.rmi.MarshalledObject;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import net.jini.core.entry.Entry;
import net.jini.core.entry.UnusableEntryException;
import net.jini.core.event.EventRegistration;
import net.jini.core.event.RemoteEventListener;
import net.jini.core.lease.Lease;
import net.jini.core.transaction.Transaction;
import net.jini.space.JavaSpace;

public class InMemoryJavaSpace implements JavaSpace {

	private final List<byte[]> entries = new ArrayList<byte[]>();

	@Override
	public synchronized Lease write(Entry entry, Transaction txn, long lease) {
		refuseTransaction(txn);
		try {
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			ObjectOutputStream oos = new ObjectOutputStream(bos);
			oos.writeObject(entry);
			oos.close();
			entries.add(bos.toByteArray());
		} catch (IOException e) {
			throw new IllegalArgumentException("entry is not serializable", e);
		}
		return null;
	}

	/**
	 * Takes the first entry of the template's class, or a subclass, whose fields equal the
	 * template's public fields that are not null; a null template matches every entry.
	 */
	@Override
	public synchronized Entry takeIfExists(Entry tmpl, Transaction txn, long timeout) throws UnusableEntryException {
		refuseTransaction(txn);
		for (Iterator<byte[]> it = entries.iterator(); it.hasNext();) {
			Entry entry;
			try {
				entry = (Entry) new ObjectInputStream(new ByteArrayInputStream(it.next())).readObject();
			} catch (IOException | ClassNotFoundException e) {
				throw new UnusableEntryException(e);
			}
			if (matches(tmpl, entry)) {
				it.remove();
				return entry;
			}
		}
		return null;
	}

	private static boolean matches(Entry tmpl, Entry entry) {
		if (tmpl == null) {
			return true;
		}
		if (!tmpl.getClass().isInstance(entry)) {
			return false;
		}
		try {
			for (Field f : tmpl.getClass().getFields()) {
				if (!Modifier.isStatic(f.getModifiers()) && f.get(tmpl) != null && !f.get(tmpl).equals(f.get(entry))) {
					return false;
				}
			}
		} catch (IllegalAccessException e) {
			return false;
		}
		return true;
	}

	private static void refuseTransaction(Transaction txn) {
		if (txn != null) {
			throw new UnsupportedOperationException("no transactions in this stand-in");
		}
	}

	@Override
	public Entry read(Entry tmpl, Transaction txn, long timeout) {
		throw new UnsupportedOperationException("read is not served by this stand-in");
	}

	@Override
	public Entry readIfExists(Entry tmpl, Transaction txn, long timeout) {
		throw new UnsupportedOperationException("readIfExists is not served by this stand-in");
	}

	@Override
	public Entry take(Entry tmpl, Transaction txn, long timeout) {
		throw new UnsupportedOperationException("take is not served by this stand-in");
	}

	@Override
	public EventRegistration notify(Entry tmpl, Transaction txn, RemoteEventListener listener, long lease, MarshalledObject handback) {
		throw new UnsupportedOperationException("notify is not served by this stand-in");
	}

	@Override
	public Entry snapshot(Entry e) {
		throw new UnsupportedOperationException("snapshot is not served by this stand-in");
	}
}
