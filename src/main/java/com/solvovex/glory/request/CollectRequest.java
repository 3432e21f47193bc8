/*
 * Builds the SOAP body for a collect operation on the cash device. The constructor used picks one
 * of two modes: a map of denominations with piece counts, or a list of denominations to verify.
 * createSoapObject adds SeqNo, SessionID, a series of option elements and a Cash element with one
 * Denomination child per entry, all under the bru prefix. It then calls the base class envelope
 * builder. The CI5 flag, set with setCI5 before createSoapObject, drops two options and adds
 * destination attributes to Cash.
 */
package com.solvovex.glory.request;

import android.content.Context;
import android.os.Handler;

import com.evvador.utility.Debug;
import com.solvovex.glory.DenominationGlory;
import com.solvovex.utility.cash.Denomination;

import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.ksoap2.serialization.AttributeInfo;
import org.ksoap2.serialization.SoapObject;

public class CollectRequest extends Request {

	/**
	 * Schema namespace, bound to the bru prefix on each element and used for every attribute and
	 * property written below.
	 */
	private static final String namespace = "http://www.glory.co.jp/bruebox.xsd";

	private final String TAG = "CollectRequest";
	
	private final Context ctx;
	/**
	 * Read only inside createSoapObject, so setCI5 must be called before it to change the built
	 * request.
	 */
	private boolean isCI5 = false;
	
	/**
	 * Set only by the map constructor; each key becomes a Denomination element and its value that
	 * element's Piece.
	 */
	private Map<Denomination, Integer> listNbDenominationToKeep;
	/**
	 * Set only by the list constructor. The other constructor leaves it null, and that null is
	 * what selects map mode in createSoapObject.
	 */
	private List<Denomination> denominationToVerify;
	
	public CollectRequest(Context ctx, String controller, Handler mHandler, List<Denomination> denominationToVerify) {
		super(controller, mHandler);
		this.denominationToVerify = denominationToVerify;
		this.ctx = ctx;
		SoapAction = "CollectOperation";
		MethodName = "CollectRequest";
	}
	
	public CollectRequest(Context ctx, String controller, Handler mHandler, Map<Denomination, Integer> listNbDenominationToKeep) {
		super(controller, mHandler);
		this.listNbDenominationToKeep = listNbDenominationToKeep;
		this.ctx = ctx;
		SoapAction = "CollectOperation";
		MethodName = "CollectRequest";
	}
	
	public void setCI5(boolean isci5){
		isCI5 = isci5;
	}
	
	@Override
	public String getSoapAction() {
		return SoapAction;
	}
	
	@Override
	public String getMethodName() {
		return MethodName;
	}

	@Override
	public void createSoapObject(String session) {
		// A non-null verification list selects verify mode, which adds RequireVerification and
		// sends Piece 0 for each listed denomination.
		boolean isVerify = denominationToVerify != null;
		
		request = new SoapObject("", "bru:" + MethodName);
		request.addAttribute("xmlns:bru", namespace);
		
		request.addProperty(namespace, "SeqNo", "?");
		request.addProperty(namespace, "SessionID", session);
		
		AttributeInfo type = new AttributeInfo();
		type.setNamespace(namespace);
        type.setName("type");
        type.setValue("0");
        
		SoapObject option = new SoapObject("", "bru:Option");
		option.addAttribute("xmlns:bru", namespace);
		option.addAttribute(type);
		request.addSoapObject(option);
		
		// Mix and IFCassette, both with type 1, are sent only when the CI5 flag is off.
		if(!isCI5){
	        SoapObject mix = new SoapObject("", "bru:Mix");
	        mix.addAttribute("xmlns:bru", namespace);
	        
	        type = new AttributeInfo();
	        type.setNamespace(namespace);
	        type.setName("type");
	        type.setValue("1");
	        
	        mix.addAttribute(type);
	        request.addSoapObject(mix);
	        
	        SoapObject ifcs = new SoapObject("", "bru:IFCassette");
			ifcs.addAttribute("xmlns:bru", namespace);
	        
	        type = new AttributeInfo();
	        type.setNamespace(namespace);
	        type.setName("type");
	        type.setValue("1");
	        
	        ifcs.addAttribute(type);
	        request.addSoapObject(ifcs);
		}
		
		if(isVerify){
	        SoapObject rv = new SoapObject("", "bru:RequireVerification");
	        rv.addAttribute("xmlns:bru", namespace);
	        
	        type = new AttributeInfo();
	        type.setNamespace(namespace);
	        type.setName("type");
	        type.setValue("1");
	        
	        rv.addAttribute(type);
	        request.addSoapObject(rv);
		}
		
		// Partial with type 1 is added in every mode. The child order is Option, Mix, IFCassette,
		// RequireVerification, Partial, then Cash.
		SoapObject partial = new SoapObject("", "bru:Partial");
		partial.addAttribute("xmlns:bru", namespace);
		
		type = new AttributeInfo();
		type.setNamespace(namespace);
        type.setName("type");
        type.setValue("1");
		
		partial.addAttribute(type);
		request.addSoapObject(partial);
		
		SoapObject cash = new SoapObject("", "bru:Cash");
		cash.addAttribute("xmlns:bru", namespace);
		cash.addAttribute(namespace, "type", "5");
		// In CI5 mode the Cash element names its note and coin destinations; otherwise it carries
		// no destination attributes.
		if(isCI5){
			AttributeInfo noteDestinationTo = new AttributeInfo();
			noteDestinationTo.setNamespace(namespace);
			noteDestinationTo.setName("note_destination");
			noteDestinationTo.setValue("CollectionUnit");
	        cash.addAttribute(noteDestinationTo);
	        
	        AttributeInfo coinDestinationTo = new AttributeInfo();
	        coinDestinationTo.setNamespace(namespace);
	        coinDestinationTo.setName("coin_destination");
	        coinDestinationTo.setValue("COFB");
	        cash.addAttribute(coinDestinationTo);
		}
		
		if(!isVerify){
			// Adds one Denomination element per map key, in the map's own iteration order, with
			// Piece set to that key's count as given.
			Iterator<Denomination> ite = listNbDenominationToKeep.keySet().iterator();
			while(ite.hasNext()){
				Denomination denoGross = ite.next();
				DenominationGlory denomination = new DenominationGlory(denoGross);
				
				SoapObject denoArticle = new SoapObject("", "bru:Denomination");
				denoArticle.addAttribute("xmlns:bru", namespace);
				
				denoArticle.addAttribute(namespace, "cc", denomination.getDevise().getISO4217());
				// Face value in hundredths, truncated by the int cast: a value of 2.0 becomes 200
				// and 0.5 becomes 50.
				denoArticle.addAttribute(namespace, "fv", 	(int)(denomination.getValue() * 100));
				denoArticle.addAttribute(namespace, "devid", 		denomination.getDevid());
				denoArticle.addProperty(namespace, "Piece", 		listNbDenominationToKeep.get(denoGross));
				denoArticle.addProperty(namespace, "Status", 		"0");
				
				cash.addSoapObject(denoArticle);
			}
		}
		else{
			// Each list entry gives its own element with Piece 0, so duplicates in the list
			// produce duplicate elements.
			Iterator<Denomination> ite = denominationToVerify.iterator();
			while(ite.hasNext()){
				Denomination denoGross = ite.next();
				DenominationGlory denomination = new DenominationGlory(denoGross);
				
				SoapObject denoArticle = new SoapObject("", "bru:Denomination");
				denoArticle.addAttribute("xmlns:bru", namespace);
				
				denoArticle.addAttribute(namespace, "cc", denomination.getDevise().getISO4217());
				denoArticle.addAttribute(namespace, "fv", 	(int)(denomination.getValue() * 100));
				denoArticle.addAttribute(namespace, "devid", 		denomination.getDevid());
				denoArticle.addProperty(namespace, "Piece", 		"0");
				denoArticle.addProperty(namespace, "Status", 		"0");
				
				cash.addSoapObject(denoArticle);
			}
		}
		// Cash is appended after all options and only once its children are filled in.
		request.addSoapObject(cash);
		
		Debug.traceLog(ctx, TAG, cash.toString());
		// Called only after the request field is fully assembled above.
		super.createSoapEnveloppe();
	}
	
}
