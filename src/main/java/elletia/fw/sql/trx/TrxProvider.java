package elletia.fw.sql.trx;

import java.sql.Connection;

import elletia.fw.base.FWException;
import elletia.fw.factory.ObjectFactory;

/**
 * 트랜잭서 서비스를 제공하기 위해
 * 특정 DB에 대해 구현.
 * 
 */
public abstract class TrxProvider 
{
	/**
	 * The class is resolved through ObjectFactory on the first getInstance call.
	 */
	private static String TRX_PROVIDER = "elletia.fw.sql.trx.TrxProviderImpl";    

	private static volatile TrxProvider m_trxProvider;

	/**
	 * Created lazily once; every later call returns the same instance.
	 */
	public static final TrxProvider getInstance()
	{
		if( m_trxProvider == null )
		{
			synchronized( TrxProvider.class )
			{
				if( m_trxProvider == null )
					m_trxProvider = (TrxProvider)ObjectFactory.getInstance(TRX_PROVIDER);
			}
		}
		
		return m_trxProvider;
	}	
	
	/**
	 * Takes effect only while no provider exists yet. A null argument is ignored, and so is any
	 * call after the first instance is set.
	 */
	public static void setTrxProvider( TrxProvider trxprovider )
	{
		if( m_trxProvider == null && trxprovider != null )
			m_trxProvider = trxprovider;
	}

	/**
	 * 트랜잭션을 시작한다.
	 * @throws FWException
	 */
	public abstract void begin() throws FWException;

	/**
	 * 트랜잭션을 커밋한다.
	 * @throws FWException
	 */
	public abstract void commit() throws FWException;

	/**
	 * 트랜잭션을 롤백한다.
	 * @throws FWException
	 */
	public abstract void rollback() throws FWException;


	/**
	 * 애플리케이션DB에 연결한다.
	 * @throws FWException
	 */
	public abstract Connection getConnection( String alias) throws FWException;
}
