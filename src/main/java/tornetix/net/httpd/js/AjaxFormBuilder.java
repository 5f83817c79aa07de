/*
 * Generates a jQuery AJAX form as one HTML div. Callers register captioned inputs and fixed
 * parameters, then call build(). build() lays the inputs out as a two-column table, adds a button,
 * and appends a script tag. When the button is clicked, the script sends each input's current
 * value, keyed by the input's name, to the configured URL. The HTML that comes back replaces the
 * contents of the element with resultDivId_. Entries and parameters are read only when build()
 * runs, so anything added later is not in an earlier result.
 */
package tornetix.net.httpd.js;

import java.util.ArrayList;
import java.util.List;

import tornetix.net.httpd.HtmlButton;
import tornetix.net.httpd.HtmlDiv;
import tornetix.net.httpd.HtmlForm;
import tornetix.net.httpd.HtmlScriptTag;
import tornetix.net.httpd.HttpUrl;

public class AjaxFormBuilder
{
    /**
     * Becomes the id of the div that build() returns. resultDivId_ is only used as a selector
     * target for the response, so that element must exist elsewhere on the page.
     */
    private final String formDivId_;
    private final String  resultDivId_;
        
    private class Entry
    {
	final String caption;
	final HtmlForm.FormEntry formEntry;
	
	Entry(String caption, HtmlForm.FormEntry formEntry)
	{
	    this.caption = caption;
	    this.formEntry = formEntry;
	}
    }

    /**
     * Kept in insertion order, and build() emits both the table rows and the request keys in that
     * same order.
     */
    private final List<Entry> entries_ = new ArrayList<Entry>();
    private final String buttonId_;
    private final String buttonCaption_;
    private final HttpUrl url_;
    
    public AjaxFormBuilder(String formDivId, String resultDivId,
			   String buttonId, String buttonCaption, HttpUrl url)
    {
	formDivId_ = formDivId;
	resultDivId_ = resultDivId;
	buttonId_ = buttonId;
	buttonCaption_ = buttonCaption;
	url_ = url;
    }

    public AjaxFormBuilder add(String caption, HtmlForm.FormEntry input)
    {
	// The id is required because build() reads the value with the selector "#" + id. The name is
	// required because it becomes the request key.
	if( input.id() == null ) {
	    throw new IllegalArgumentException("no id.");
	}
	if( input.name() == null ) {
	    throw new IllegalArgumentException("no name.");
	}	
	entries_.add(new Entry(caption, input));
	return this;
    }

    public AjaxFormBuilder addTextField(String name, String caption, String initialValue)
    {
	HtmlForm.InputTag.Text text = new HtmlForm.InputTag.Text(name, initialValue);
	// The name doubles as the element id, so the generated "#name" selector finds this input.
	text.id(name);
	this.add(caption, text);
	return this;
    }

    public AjaxFormBuilder addPasswordField(String name, String caption, String initialValue)
    {
	HtmlForm.InputTag.Password pw = new HtmlForm.InputTag.Password(name, initialValue);
	pw.id(name);
	this.add(caption, pw);
	return this;
    }
    
    /**
     * The selection is passed through add(), so its id and name checks apply here too; no id is
     * set on it in this method.
     */
    public AjaxFormBuilder addSelection(String name, String caption,
					HtmlForm.Selection.Option... options)
    {
	HtmlForm.Selection sel = new HtmlForm.Selection(name);
	for (HtmlForm.Selection.Option opt : options ) {
	    sel.addElem(opt);
	}
	this.add(caption, sel);
	return this;
    }

    /**
     * Fixed parameters. Each value is wrapped as a string literal and sent unchanged with every
     * request.
     */
    private final List<Json.KeyValue> additionalParams_ = new ArrayList<Json.KeyValue>();
    public void addParam(String name, String value)
    {
	additionalParams_.add(new Json.KeyValue(name, value));
    }
    
    public HtmlDiv build()
    {
	HtmlDiv formDiv = new HtmlDiv(); 
	formDiv.id(formDivId_);
	formDiv.addStr("<table border='0'>");
	Json params = new Json();
	for(Entry entry : entries_){
	    formDiv.addStr("<tr>");
	    formDiv.addStr("<th>");
	    formDiv.addStr(entry.caption);
	    formDiv.addStr("</th>");
	    formDiv.addStr("<td>");
	    formDiv.addElem(entry.formEntry);	    
	    formDiv.addStr("</td>");
	    formDiv.addStr("</tr>");
	    
	    // For an input named "user", this adds the key "user" with the value $(<"#user"
	    // literal>).val(), so the value is read in the browser at click time, not when the page is
	    // built.
	    params.kv(entry.formEntry.name(), JQuery.val(JQuery.id(entry.formEntry.id())));
	}
	// These are appended after the input values. If a key repeats, the object literal contains it
	// twice and JavaScript keeps the later value, so an extra parameter overrides an input with
	// the same name.
	for (Json.KeyValue param : additionalParams_) {
	    params.kv(param.key(),param.value());
	}
	
	formDiv.addStr("</table>");
    	formDiv.addElem( new HtmlButton().id(buttonId_).addStr(buttonCaption_) );
	HtmlScriptTag script = HtmlScriptTag.javaScript();
	// Renders roughly as
	// $(#button).click(function(){$.ajax({...}).done(function(data){$(#result).html(data);});});
	// with the inner ajax call ending in ";" via joinStatements and the whole thing ending in ";"
	// via toScript.
	script.addStr( JQuery.toScript
		       ( JQuery.onClick
			 ( JQuery.id(buttonId_),
			   JQuery.defFunc( JQuery.ajax
					   ( url_, params,
					     JQuery.ajaxCallback
					     ( JQuery.html(JQuery.id(resultDivId_),Var.DATA) ) ) ) ) ) );
	
	formDiv.addElem( script );	
	
	return formDiv;
    }   
}
