package com.ralnoro.svcs.security.authentication.util;

import java.io.Serializable;

/**
 * The default URL verifier.
 */
public class SASDummyURLVerifier implements URLVerifier, Serializable
{
	private static final long serialVersionUID = 1L;

	@Override
	public boolean isCallableUrl(String url)
	{
		/*
		 * Known placeholder service ids that have no endpoint to call.
		 */
		if ("http://tgt.keepali.ve".equals(url) || "http://www.LazySecurityContext.com".equals(url)
				|| "http://tgt.keepalive".equals(url)
				|| "http://com.ralnoro.svcs.authentication.helper.SpringSecurityContextFactory".equals(url))
			return false;

		else
			return true;
	}

}
