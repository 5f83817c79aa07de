/*
 * Records a session's last use. The session is expired once now exceeds lastAccess plus
 * validPeriod: for example, 5000 + 1000 is expired from 6001 on.
 */
package tornetix.net.httpd;

import tornetix.time.Time;

public class Session
{
	private long lastAccess_;
	private long validPeriod_;

	public Session(long validPeriod)
	{
		validPeriod_ = validPeriod;
		updateLastAccess();
	}

	public synchronized void updateLastAccess()
		{ lastAccess_ = Time.now(); }

	public synchronized boolean isExpired()
		{ return ((lastAccess_ + validPeriod_) < Time.now()); }
}
