/*
 * Keeps, per SessionRequest, a list of Session objects guarded by one read-write lock: lookups and
 * copies take the read lock, while addSession and removeSession take the write lock. addSession
 * ignores null input and sessions already in the list, then re-sorts the list. The lookups return
 * the first available session in that sorted order. removeSession drops a request's map entry once
 * its list becomes empty.
 */
package anet.channel;

import anet.channel.entity.SessionType;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.locks.ReentrantReadWriteLock;

/**
 * Thread Safe
 *
 */
class SessionPool {
	/* request-sessions map */
	private final Map<SessionRequest, List<Session>> sessionsByRequest = new HashMap<SessionRequest, List<Session>>();
	/**
	 * One lock guards both the map and every list inside it, so readers can run together while any
	 * change runs alone.
	 */
	private final ReentrantReadWriteLock lock;
	private final ReentrantReadWriteLock.ReadLock readLock;
	private final ReentrantReadWriteLock.WriteLock writeLock;

	SessionPool() {
		lock = new ReentrantReadWriteLock();
		readLock = lock.readLock();
		writeLock = lock.writeLock();
	}

	/**
	 * give available session
	 */
	public Session getAvailableSession(SessionRequest sessionRequest) {
		Session rs = null;
		readLock.lock();
		try {
			List<Session> sessionList = sessionsByRequest.get(sessionRequest);
			if (sessionList != null) {
				if (sessionList.isEmpty()) {
					return null;
				}
				for (Session session : sessionList) {
					// The loop stops at the first non-null available session, so the sort done in
					// addSession decides which one is returned.
					if (session != null && session.isAvailable()) {
						rs = session;
						break;
					}
				}
			}

		} finally {
			readLock.unlock();
		}
		return rs;

	}

	public Session getSessionByType(SessionRequest sessionRequest, int sessionType) {
		Session rs = null;
		readLock.lock();
		try {
			List<Session> sessionList = sessionsByRequest.get(sessionRequest);
			if (sessionList != null) {
				if (sessionList.isEmpty()) {
					return null;
				}
				for (Session session : sessionList) {
					if (session != null && session.isAvailable()) {
						// SessionType.ALL accepts any available session; any other value must
						// equal the session's connType type exactly.
						if (sessionType == SessionType.ALL) {
							rs = session;
							break;
						}
						if (session.connType.getType() == sessionType) {
							rs = session;
							break;
						}
					}
				}
			}

		} finally {
			readLock.unlock();
		}
		return rs;
	}

	/**
	 * get sessions by request
	 * 
	 * @return sessions. Collections.EMPTY_LIST if request do not have any session
	 */
	public List<Session> getSessions(SessionRequest sessionRequest) {
		readLock.lock();
		try {
			List<Session> sessionList = sessionsByRequest.get(sessionRequest);
			if (sessionList != null) {
				// A copy is returned so the caller can iterate it after the read lock is released,
				// without sharing the pooled list.
				return new ArrayList<Session>(sessionList);
			}
			// This shared immutable list rejects additions, so callers must not modify the result.
			return Collections.EMPTY_LIST;
		} finally {
			readLock.unlock();
		}
	}

	/**
	 * add session to pool
	 */
	public void addSession(SessionRequest sessionRequest, Session session) {
		// A request without a host is never stored, so no lookup can find sessions under it.
		if (sessionRequest == null || sessionRequest.getHost() == null || session == null) {
			return;
		}
		writeLock.lock();
		try {
			List<Session> sessionList = sessionsByRequest.get(sessionRequest);
			if (sessionList == null) {
				// no list for this request yet: create it and put it in the map
				sessionList = new ArrayList<Session>();
				sessionsByRequest.put(sessionRequest, sessionList);
			}
			// indexOf compares with Session.equals, so a session equal to one already in the list
			// is not added twice.
			int index = sessionList.indexOf(session);
			if (index != -1) {
				return;
			}
			sessionList.add(session);
			// Sorting uses Session's natural ordering, which sets the order the lookups scan.
			Collections.sort(sessionList);
		} finally {
			writeLock.unlock();
		}
	}

	public boolean containsSession(SessionRequest sessionRequest, Session session) {
		readLock.lock();
		try {
			List<Session> sessionList = sessionsByRequest.get(sessionRequest);
			if (sessionList == null) {
				return false;
			}
			int index = sessionList.indexOf(session);
			return index != -1;
		} finally {
			readLock.unlock();
		}

	}

	/**
	 * remove session which is request index
	 */
	public void removeSession(SessionRequest sessionRequest, Session session) {
		writeLock.lock();
		try {
			List<Session> sessionList = sessionsByRequest.get(sessionRequest);
			if (sessionList == null) {
				return;
			}
			sessionList.remove(session);
			// Removing the emptied entry keeps getSessionRequests from listing requests that have
			// no sessions.
			if (sessionList.size() == 0) {
				sessionsByRequest.remove(sessionRequest);
			}
		} finally {
			writeLock.unlock();
		}
	}

	/**
	 * get all session requests
	 */
	public List<SessionRequest> getSessionRequests() {
		List<SessionRequest> rs = Collections.EMPTY_LIST;
		readLock.lock();
		try {
			if (sessionsByRequest.isEmpty()) {
				return rs;
			}
			// The keys are copied so the returned list stays usable after the lock is released.
			rs = new ArrayList<SessionRequest>(sessionsByRequest.keySet());
		} finally {
			readLock.unlock();
		}
		return rs;
	}
}
