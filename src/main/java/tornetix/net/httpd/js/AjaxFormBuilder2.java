/*
 * Generates the same click-to-AJAX behaviour as AjaxFormBuilder, but fills in elements the caller
 * supplies instead of creating its own. Each input gets a label and is followed by a line break.
 * build() appends the labels, inputs, the given button and the script into formDiv. The request
 * keys are input ids rather than names, and the button and result elements are located through
 * their own id() values at build time.
 */
package tornetix.net.httpd.js;

import java.util.ArrayList;
import java.util.List;

import tornetix.net.httpd.HtmlButton;
import tornetix.net.httpd.HtmlDiv;
import tornetix.net.httpd.HtmlForm;
import tornetix.net.httpd.HtmlLabel;
import tornetix.net.httpd.HtmlScriptTag;
import tornetix.net.httpd.HttpUrl;

public class AjaxFormBuilder2
{    
    private class Entry
    {
	/**
	 * The label is created once, when the entry is added, and is tied to the input through
	 * labelFor.
	 */
	final HtmlLabel label;
	final HtmlForm.FormEntry formEntry;
	
	Entry(String caption, HtmlForm.FormEntry input)
	{
	    label = new HtmlLabel().addStr(caption).labelFor(input);
	    formEntry = input;
	}
    }

    private final List<Entry> entries_ = new ArrayList<Entry>();
    
    public AjaxFormBuilder2()
    {
    }

    public AjaxFormBuilder2 add(String caption, HtmlForm.FormEntry input)
    {
	// Only an id is required here, because the id serves as both the selector and the request key.
	if( input.id() == null ) {
	    throw new IllegalArgumentException("no id.");
	}
	entries_.add(new Entry(caption, input));
	return this;
    }

    public AjaxFormBuilder2 addTextField(String id, String caption, String initialValue)
    {
	HtmlForm.InputTag.Text text = new HtmlForm.InputTag.Text(id, initialValue);
	text.id(id);
	this.add(caption, text);
	return this;
    }

    public AjaxFormBuilder2 addPasswordField(String id, String caption, String initialValue)
    {
	HtmlForm.InputTag.Password pw = new HtmlForm.InputTag.Password(id, initialValue);
	pw.id(id);
	this.add(caption, pw);
	return this;
    }
    
    public AjaxFormBuilder2 addSelection(String id, String caption,
					HtmlForm.Selection.Option... options)
    {
	HtmlForm.Selection sel = new HtmlForm.Selection(id);
	for (HtmlForm.Selection.Option opt : options ) {
	    sel.addElem(opt);
	}
	this.add(caption, sel);
	return this;
    }

    private final List<Json.KeyValue> additionalParams_ = new ArrayList<Json.KeyValue>();
    public void addParam(String name, String value)
    {
	additionalParams_.add(new Json.KeyValue(name, value));
    }

    public void build(HtmlDiv formDiv, HtmlDiv resultDiv, HtmlButton button,
		      HttpUrl url)
    {
	Json params = new Json();
	// The fixed parameters are written first this time. An input whose id matches one of them
	// appears later in the object literal, so in JavaScript the input's value wins.
	for (Json.KeyValue param : additionalParams_) {
	    params.kv(param.key(),param.value());
	}
	for(Entry entry : entries_){
	    formDiv.addElem(entry.label);
	    formDiv.addElem(entry.formEntry);	    
	    formDiv.addStr("<br>");	    
	    // An input with id "pw" sends "pw": $(<"#pw" literal>).val(), read when the click happens.
	    params.kv(entry.formEntry.id(), JQuery.val(JQuery.id(entry.formEntry.id())));
	}

    	// The caller's button is moved into formDiv. Its id, read on the next statement, is what
    	// the click handler binds to.
    	formDiv.addElem( button );
	HtmlScriptTag script = HtmlScriptTag.javaScript();
	script.addStr( JQuery.toScript
		       ( JQuery.onClick
			 ( JQuery.id(button.id()),
			   JQuery.defFunc( JQuery.ajax
					   ( url, params,
					     JQuery.ajaxCallback
					     ( JQuery.html(JQuery.id(resultDiv.id()),
							   Var.DATA) ) ) ) ) ) );
	
	formDiv.addElem( script );	

    }   
}
