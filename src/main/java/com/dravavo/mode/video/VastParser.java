/*
 * Parses a VAST XML ad response into either an AlxVastInline model or a chain of VastWrapper
 * records. parse() chooses the path by a substring test on the raw text. A document containing
 * "InLine" goes to parseInline. Otherwise one containing "Wrapper" goes to parseWrapper, which
 * records each wrapper, loads the document named by its VASTAdTagURI and recurses until an inline
 * document or the depth limit is reached. Both handlers share one scheme: startElement creates the
 * model object for an opening tag and records the element name, characters collects its text, and
 * endElement stores leaf text and attaches finished objects to their parent. Callers read the
 * results afterwards through getInlineAd and getWrappers.
 */
package com.dravavo.mode.video;

import android.content.Context;
import android.text.TextUtils;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

import com.dravavo.device.AlxLog;
import com.dravavo.util.AlxUrlLoader;

public class VastParser {
    /**
     * Deepest wrapper level followed. parse starts at level 1 and each hop adds one, so at most
     * five wrapper documents are parsed. A sixth document is still loaded, and it is parsed only
     * if it contains "InLine".
     */
    private static final int MAX_WRAPPER_LEVEL = 5;
    /**
     * Holds the outcome of the most recent inline parse. It stays null until parseInline succeeds
     * and is set back to null when a parse throws.
     */
    private AlxVastInline inlineAd;
    /**
     * Raw response given to the constructor. Only parse() reads it; parseInline and parseWrapper
     * work on the string passed to them.
     */
    private String xml;
    /**
     * Passed to AlxUrlLoader.load when a wrapper's ad tag is followed.
     */
    private Context context;
    /**
     * One entry per parsed wrapper document, outermost first. Nothing clears it, so calling parse
     * again appends to the earlier entries.
     */
    private List<VastWrapper> wrappers = new ArrayList<>();

    public VastParser(Context context, String xml) {
        this.context = context;
        this.xml = xml;
        this.inlineAd = null;
    }

    public AlxVastInline getInlineAd() {
        return inlineAd;
    }

    /**
     * Builds one AlxVastInline from a SAX event stream. Each object field below is the element of
     * that kind that is currently open: it is created at its start tag, filled from attributes and
     * leaf text, then moved into its parent and reset to null at its end tag.
     */
    class InlineHandler extends DefaultHandler {
        /**
         * Name of the most recent start tag. endElement clears it, so only the first end tag after
         * a start tag (a leaf element) reads the collected text; closing a parent right after a
         * child sees null and stores nothing.
         */
        private String currentElement = null;
        private AlxVastInline inlineAd;
        private AlxVastInline.InlineCompanion companion;
        private AlxVastInline.InlineCreative creative;
        private AlxVastInline.InlineIcon icon;
        private AlxVastInline.InlineLinear linear;
        private AlxVastInline.InlineNonLinear nonLinear;
        /**
         * Text of the element opened last. startElement replaces it, so text from an earlier
         * sibling never leaks into the next element.
         */
        private StringBuilder text;
        private AlxVastInline.Tracking tracking;
        private AlxVastInline.ClickTracking clickTracking;
        private AlxVastInline.InlineClickThrough clickThrough;
        private AlxVastInline.InlineMediaFile mediaFile;
        private AlxVastInline.InlineExtension extension;

        public InlineHandler() {
            super();
        }

        public AlxVastInline getInlineAd() {
            return inlineAd;
        }

        /**
         * Returning an empty InputSource rather than null stops the parser from resolving the
         * system id by its default means.
         */
        @Override
        public InputSource resolveEntity(String publicId, String systemId) {
            // External entities in ad markup are never loaded
            return new InputSource(new StringReader(""));
        }

        @Override
        public void characters(char[] ch, int start, int length) throws SAXException {
            super.characters(ch, start, length);
            // Each chunk is trimmed and stripped of line breaks and tabs, so indentation between
            // tags adds nothing and a value written as "\n   /ads/v.mp4\n" is stored as
            // "/ads/v.mp4".
            String chunk = new String(ch, start, length).trim().replace("\n", "").replace("\t", "").replace("\r", "");
            if (!TextUtils.isEmpty(chunk)) {
                text.append(chunk);
            }
        }

        @Override
        public void endDocument() throws SAXException {
            super.endDocument();
        }

        @Override
        public void endElement(String uri, String localName, String qName) throws SAXException {
            super.endElement(uri, localName, qName);
            // localName is filled because the factory is namespace-aware; an empty one ends the
            // call before any state changes.
            if (TextUtils.isEmpty(localName)) return;
            // Non-null only when this end tag closes the element opened last, so the collected
            // text belongs to that leaf and is routed by its name below.
            if (currentElement != null) {
                String value = text.toString();
                if (currentElement.equals("AdSystem")) {
                    inlineAd.adSystem = value;
                }
                if (currentElement.equals("AdTitle")) {
                    inlineAd.adTitle = value;
                }
                if (currentElement.equals("Description")) {
                    inlineAd.description = value;
                }
                if (currentElement.equals("Advertiser")) {
                    inlineAd.advertiser = value;
                }
                if (currentElement.equals("Error")) {
                    inlineAd.errorUrl = value;
                }
                // Appends rather than assigns, so every Impression element contributes one URL, in
                // document order.
                if (currentElement.equals("Impression")) {
                    inlineAd.impressions.add(value);
                }
                if (currentElement.equals("Duration")) {
                    if (linear != null) {
                        linear.duration = value;
                    }
                }
                // Fields scoped to a creative are written only while a Creative is open, because
                // mediaFile, tracking, clickTracking and clickThrough are created only inside one.
                if (currentElement.equals("MediaFile") && creative != null) {//Creative
                    mediaFile.url = value;
                }
                if (currentElement.equals("Tracking") && creative != null) {//Creative
                    tracking.url = value;
                }
                if (currentElement.equals("ClickTracking") && creative != null) {//Creative
                    clickTracking.url = value;
                }
                if (currentElement.equals("ClickThrough") && creative != null) {//Creative
                    clickThrough.url = value;
                }
                // The URL goes to every one of companion, nonLinear and icon that is open at this
                // point, not just one.
                if (currentElement.equals("StaticResource") && creative != null) {//Creative
                    if (companion != null) {
                        companion.staticResource.url = value;
                    }
                    if (nonLinear != null) {
                        nonLinear.staticResource.url = value;
                    }
                    if (icon != null) {
                        icon.staticResource.url = value;
                    }

                }
                // HTML markup text is kept as content, not a URL; only companion and icon receive
                // it.
                if (currentElement.equals("HTMLResource") && creative != null) {//Creative
                    if (companion != null) {
                        companion.htmlResource.content = value;
                    }
                    if (icon != null) {
                        icon.htmlResource.content = value;
                    }
                }

                if (currentElement.equals("IFrameResource") && creative != null) {//Creative
                    if (companion != null) {
                        companion.iFrameResource.url = value;
                    }
                    if (icon != null) {
                        icon.iFrameResource.url = value;
                    }
                }
                if (currentElement.equals("CompanionClickThrough") && creative != null) {//Creative
                    if (companion != null) {
                        companion.clickThrough.url = value;
                    }
                }
                if (currentElement.equals("CompanionClickTracking") && creative != null) {//Creative
                    if (companion != null) {
                        companion.clickTracking.url = value;
                    }
                }
                if (currentElement.equals("NonLinearClickTracking") && creative != null) {//Creative
                    if (nonLinear != null) {
                        nonLinear.nonLinearClickTracking.url = value;
                    }
                }
                if (currentElement.equals("NonLinearClickThrough") && creative != null) {//Creative
                    if (nonLinear != null) {
                        nonLinear.nonLinearClickThrough.url = value;
                    }
                }
                // Extension values are not tied to a creative; they need only an open Extension
                // element.
                if (currentElement.equals("Country")) {
                    if (extension != null) {
                        extension.country = value;
                    }
                }
                if (currentElement.equals("Bandwidth")) {
                    if (extension != null) {
                        extension.bandwidth = value;
                    }
                }
                if (currentElement.equals("BandwidthKbps")) {
                    if (extension != null) {
                        extension.bandwidthKbps = value;
                    }
                }
                if (currentElement.equals("ImpressionId")) {
                    if (extension != null) {
                        extension.details.impressionId = value;
                    }
                }
                if (currentElement.equals("ClearingPrice")) {
                    if (extension != null) {
                        extension.details.clearingPrice.value = value;
                    }
                }
                if (currentElement.equals("Id")) {
                    if (extension != null) {
                        extension.details.identifier.id = value;
                    }
                }
                if (currentElement.equals("CreativeId")) {
                    if (extension != null) {
                        extension.details.creativeId = value;
                    }
                }
            }
            // The attachment steps below run after the leaf values above, so an object such as a
            // MediaFile already has its URL when it is added to its parent.
            if (localName.equals("Creative")) {
                if (creative != null) {
                    inlineAd.adList.items.add(creative);
                    creative = null;
                }
            }
            // A media file is kept only while a Linear is open; the reset lets the next MediaFile
            // start from a new object.
            if (localName.equals("MediaFile")) {
                if (linear != null) {
                    linear.mediaFileList.files.add(mediaFile);
                    mediaFile = null;
                }
            }
            // An icon is kept only when both a Linear and the icon itself are open.
            if (localName.equals("Icon")) {
                if (linear != null && icon != null) {
                    linear.icons.icons.add(icon);
                    icon = null;
                }
            }
            if (localName.equals("Tracking")) {
                if (linear != null) {
                    linear.trackingEvents.trackings.add(tracking);
                    tracking = null;
                }
            }
            if (localName.equals("ClickTracking")) {
                if (linear != null) {
                    linear.videoClicks.clickTrackings.add(clickTracking);
                    clickTracking = null;
                }
            }
            if (localName.equals("ClickThrough")) {
                if (linear != null) {
                    linear.videoClicks.clickThroughs.add(clickThrough);
                    clickThrough = null;
                }
            }
            // A companion is added only if a CompanionAds element created the companions container
            // on this creative.
            if (localName.equals("Companion")) {
                if (creative != null && creative.companionAds != null) {
                    creative.companionAds.companions.add(companion);
                    companion = null;
                }
            }
            // The finished linear is stored on the creative at its closing tag; the reset keeps a
            // later creative from reusing it.
            if (localName.equals("Linear")) {
                if (creative != null) {
                    creative.linear = linear;
                    linear = null;
                }
            }
            // Like companions, a non-linear needs the container created by NonLinearAds on the
            // same creative.
            if (localName.equals("NonLinear")) {
                if (creative != null && creative.nonLinearAds != null) {
                    creative.nonLinearAds.nonLinears.add(nonLinear);
                    nonLinear = null;
                }
            }
            if (localName.equals("Extension")) {
                if (extension != null) {
                    inlineAd.extensions.items.add(extension);
                    extension = null;
                }
            }
            // Cleared at every end tag so that closing the enclosing element does not store the
            // child's text again.
            currentElement = null;
        }

        @Override
        public void startDocument() throws SAXException {
            // A fresh model for each document, so the handler's result reflects only the document
            // it parsed.
            inlineAd = new AlxVastInline();
            super.startDocument();
        }

        @Override
        public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
            super.startElement(uri, localName, qName, attributes);
            if (TextUtils.isEmpty(localName)) return;

            if (localName.equals("VAST")) {
                inlineAd.vastVersion = attributes.getValue("version");
            }
            if (localName.equals("Ad")) {
                inlineAd.adId = attributes.getValue("id");
            }
            // creative.adId is taken from the AdID attribute and sequence is kept as a string.
            // Absent attributes give null from getValue.
            if (localName.equals("Creative")) {
                creative = new AlxVastInline.InlineCreative();
                String id = attributes.getValue("id");
                String adId = attributes.getValue("AdID");
                String sequence = attributes.getValue("sequence");
                creative.adId = adId;
                creative.sequence = sequence;
            }
            // CompanionAds, Linear and NonLinearAds each overwrite createAdType, so a creative
            // ends up with the type of the last of these it opens.
            if (localName.equals("CompanionAds")) {
                if (creative != null) {
                    creative.createAdType = AlxVastInline.AlxCreateAdType.COMPANION;
                    creative.companionAds = new AlxVastInline.InlineCompanions();
                }
            }
            if (localName.equals("Companion")) {
                if (creative != null) {
                    companion = new AlxVastInline.InlineCompanion();
                    String assetWidth = attributes.getValue("assetWidth");
                    String assetHeight = attributes.getValue("assetHeight");
                    String width = attributes.getValue("width");
                    String height = attributes.getValue("height");
                    companion.assetWidth = assetWidth;
                    companion.assetHeight = assetHeight;
                    companion.width = width;
                    companion.height = height;
                }
            }

            if (localName.equals("Linear")) {
                if (creative != null) {
                    creative.createAdType = AlxVastInline.AlxCreateAdType.LINEAR;
                    linear = new AlxVastInline.InlineLinear();
                }
            }
            if (localName.equals("NonLinearAds")) {
                if (creative != null) {
                    creative.createAdType = AlxVastInline.AlxCreateAdType.NON_LINEAR;
                    creative.nonLinearAds = new AlxVastInline.InlineNonLinearAds();
                }
            }
            if (localName.equals("NonLinear")) {
                if (creative != null) {
                    nonLinear = new AlxVastInline.InlineNonLinear();
                    String minSuggestedDuration = attributes.getValue("minSuggestedDuration");
                    String scalable = attributes.getValue("scalable");
                    String maintainAspectRatio = attributes.getValue("maintainAspectRatio");
                    String width = attributes.getValue("width");
                    String height = attributes.getValue("height");
                    nonLinear.scalable = scalable;
                    nonLinear.maintainAspectRatio = maintainAspectRatio;
                    nonLinear.width = width;
                    nonLinear.height = height;
                }
            }
            // Attribute values are copied as raw strings without numeric parsing; a missing width
            // gives null, for example.
            if (localName.equals("MediaFile")) {
                if (creative != null) {
                    mediaFile = new AlxVastInline.InlineMediaFile();
                    String delivery = attributes.getValue("delivery");
                    String width = attributes.getValue("width");
                    String height = attributes.getValue("height");
                    String type = attributes.getValue("type");
                    String bitrate = attributes.getValue("bitrate");
                    String scalable = attributes.getValue("scalable");
                    String maintainAspectRatio = attributes.getValue("maintainAspectRatio");
                    mediaFile.width = width;
                    mediaFile.height = height;
                    mediaFile.type = type;
                    mediaFile.bitrate = bitrate;
                    mediaFile.scalable = scalable;
                    mediaFile.maintainAspectRatio = maintainAspectRatio;
                }
            }
            if (localName.equals("Icon")) {
                if (creative != null) {
                    icon = new AlxVastInline.InlineIcon();
                    String width = attributes.getValue("width");
                    String height = attributes.getValue("height");
                    icon.width = width;
                    icon.height = height;
                }
            }

            // The event and offset attributes are captured here; the URL comes from the element's
            // text at its end tag.
            if (localName.equals("Tracking")) {
                if (creative != null) {
                    tracking = new AlxVastInline.Tracking();
                    tracking.event = attributes.getValue("event");
                    tracking.offset = attributes.getValue("offset");
                }
            }
            if (localName.equals("ClickTracking")) {
                if (creative != null) {
                    clickTracking = new AlxVastInline.ClickTracking();
                }
            }
            if (localName.equals("ClickThrough")) {
                if (creative != null) {
                    clickThrough = new AlxVastInline.InlineClickThrough();
                }
            }
            // The id attribute is stored at the start tag and the URL at the end tag, on the same
            // nonLinear object.
            if (localName.equals("NonLinearClickTracking")) {
                if (creative != null && nonLinear != null) {
                    nonLinear.nonLinearClickTracking.id = attributes.getValue("id");
                }
            }
            if (localName.equals("StaticResource")) {
                if (creative != null) {
                    String creativeType = attributes.getValue("creativeType");
                    if (companion != null) {
                        companion.staticResource.creativeType = creativeType;
                    }
                    if (nonLinear != null) {
                        nonLinear.staticResource.creativeType = creativeType;
                    }
                    if (icon != null) {
                        icon.staticResource.creativeType = creativeType;
                    }
                }
            }
            if (localName.equals("CompanionClickTracking")) {
                if (creative != null) {
                    String id = attributes.getValue("id");
                    if (companion != null) {
                        companion.clickTracking.id = id;
                    }
                }
            }
            // Opened whether or not a creative is open. Its detail fields are filled by the leaf
            // end tags handled in endElement.
            if (localName.equals("Extension")) {
                extension = new AlxVastInline.InlineExtension();
                String type = attributes.getValue("type");
            }
            // The currency attribute is set here; the price text is added to the same
            // clearingPrice at the end tag.
            if (localName.equals("ClearingPrice")) {
                if (extension != null) {
                    extension.details.clearingPrice.currency = attributes.getValue("currency");
                }
            }
            // Set for every element, known or not, so any start tag resets text and makes its own
            // text the next leaf value.
            currentElement = localName;
            text = new StringBuilder();

        }

    }

    /**
     * Parses the given XML with a new namespace-aware SAX parser and InlineHandler, then stores
     * the handler's model in inlineAd. If the parser cannot be created, the method returns and
     * leaves inlineAd as it was. Any exception during parsing sets inlineAd to null, so a partly
     * built model is never exposed.
     */
    public void parseInline(String xml) {
        SAXParserFactory factory = SAXParserFactory.newInstance();
        factory.setNamespaceAware(true);
        SAXParser parser;
        try {
            parser = factory.newSAXParser();
        } catch (Exception e) {
            return;
        }

        InlineHandler handler = null;
        InputStream inputStream = null;
        try {
            handler = new InlineHandler();
            // A null xml throws here; the general catch below handles it and sets inlineAd to
            // null.
            inputStream = new ByteArrayInputStream(xml.getBytes());
            parser.parse(inputStream, handler);
            // Reached only when the parse finished without throwing.
            inlineAd = handler.getInlineAd();
        } catch (SAXException e) {
            e.printStackTrace();
            inlineAd = null;
        } catch (Exception e) {
            e.printStackTrace();
            inlineAd = null;
        } finally {
            // Runs on every path, including after a failed parse, so the byte stream is always
            // closed.
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Builds one VastWrapper. It keeps the ad system, ad tag URI, error URL and impressions, plus
     * per-creative tracking and click-tracking URLs; every other element is ignored.
     */
    class WrapperHandler extends DefaultHandler {
        private String currentElement = null;
        private VastWrapper wrapper;
        private VastWrapper.WrapperCreative creative;
        private VastWrapper.WrapperTracking tracking;
        private VastWrapper.WrapperClickTracking clickTracking;
        private StringBuilder text;

        public VastWrapper getWrapper() {
            return wrapper;
        }

        @Override
        public InputSource resolveEntity(String publicId, String systemId) {
            // External entities in ad markup are never loaded
            return new InputSource(new StringReader(""));
        }

        @Override
        public void characters(char[] ch, int start, int length) throws SAXException {
            super.characters(ch, start, length);
            String chunk = new String(ch, start, length).trim().replace("\n", "").replace("\t", "").replace("\r", "");
            if (!TextUtils.isEmpty(chunk)) {
                text.append(chunk);
            }
        }

        @Override
        public void endDocument() throws SAXException {
            super.endDocument();
        }

        @Override
        public void endElement(String uri, String localName, String qName) throws SAXException {
            super.endElement(uri, localName, qName);
            if (TextUtils.isEmpty(localName)) return;
            if (currentElement != null) {
                String value = text.toString();
                // Unlike the inline handler, this one skips empty values, so an empty element
                // never overwrites a value set earlier.
                if (!TextUtils.isEmpty(value)) {
                    if (currentElement.equals("AdSystem")) {
                        wrapper.adSystem = value;
                    }
                    if (currentElement.equals("VASTAdTagURI")) {
                        wrapper.vastAdTagUri = value;
                    }
                    if (currentElement.equals("Error")) {
                        wrapper.error = value;
                    }
                    if (currentElement.equals("Impression")) {
                        wrapper.impressions.add(value);
                    }
                    if (currentElement.equals("Tracking") && creative != null) {
                        tracking.url = value;
                    }
                    if (currentElement.equals("ClickTracking") && creative != null) {
                        clickTracking.url = value;
                    }
                }
            }
            // Each Creative start tag creates a creative, so each closed Creative appends exactly
            // one entry, even one with no tracking.
            if (localName.equals("Creative")) {
                wrapper.creatives.creatives.add(creative);
                creative = null;
            }
            if (localName.equals("Tracking")) {
                if (creative != null) {
                    // Tracking and ClickTracking always go into the creative's pre-built linear
                    // part, whatever kind of creative contains them.
                    creative.linear.trackingEvents.trackings.add(tracking);
                    tracking = null;
                }
            }
            if (localName.equals("ClickTracking")) {
                if (creative != null) {
                    creative.linear.videoClicks.clickTrackings.add(clickTracking);
                    clickTracking = null;
                }
            }
            currentElement = null;
        }

        @Override
        public void startDocument() throws SAXException {
            // A fresh wrapper for each document, since every recursion level uses its own handler.
            wrapper = new VastWrapper();
            super.startDocument();
        }

        @Override
        public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
            super.startElement(uri, localName, qName, attributes);
            if (TextUtils.isEmpty(localName)) return;

            if (localName.equals("VAST")) {
                wrapper.version = attributes.getValue("version");
            }
            if (localName.equals("Ad")) {
                wrapper.adId = attributes.getValue("id");
            }
            if (localName.equals("Creative")) {
                creative = new VastWrapper.WrapperCreative();
            }

            if (localName.equals("Tracking")) {
                if (creative != null) {
                    tracking = new VastWrapper.WrapperTracking();
                    tracking.event = attributes.getValue("event");
                    tracking.offset = attributes.getValue("offset");
                }
            }
            if (localName.equals("ClickTracking")) {
                if (creative != null) {
                    clickTracking = new VastWrapper.WrapperClickTracking();
                }
            }
            currentElement = localName;
            text = new StringBuilder();

        }

    }

    /**
     * Parses one wrapper document, adds it to wrappers, then loads the document named by its
     * VASTAdTagURI. A loaded document containing "InLine" goes to parseInline. One containing
     * "Wrapper" is parsed one level deeper while level is below MAX_WRAPPER_LEVEL. Anything else
     * ends the chain. The wrapper is recorded before the load, so a failed or empty load still
     * leaves it in the list. SAX and IO errors are printed and end the chain; other exceptions
     * propagate to the caller.
     */
    public void parseWrapper(String xml, int level) {
        // Logs the whole document tagged with its depth, e.g. "[2] Wrapper Xml : ...".
        AlxLog.log("AlxVastProtocol", "[" + level + "] Wrapper Xml : " + xml);
        SAXParserFactory factory = SAXParserFactory.newInstance();
        factory.setNamespaceAware(true);
        SAXParser parser;
        try {
            parser = factory.newSAXParser();
        } catch (Exception e) {
            return;
        }

        InputStream inputStream = null;
        try {
            WrapperHandler handler = new WrapperHandler();
            inputStream = new ByteArrayInputStream(xml.getBytes());
            parser.parse(inputStream, handler);
            VastWrapper wrapper = handler.getWrapper();
            wrappers.add(wrapper);

            // Follow the wrapper's ad tag to the next VAST document
            String nextXml = AlxUrlLoader.load(context, wrapper.vastAdTagUri);
            // isEmpty covers both null and "", so a load that returns nothing ends the chain here.
            if (TextUtils.isEmpty(nextXml)) {
                return;
            }
            // The InLine test comes first, so a document containing both words is parsed as
            // inline. contains is case-sensitive.
            if (nextXml.contains("InLine")) {
                parseInline(nextXml);
                return;
            }
            // With parse starting at 1, levels 1 to 5 are parsed. At level 5, 5 < 5 fails, so a
            // further wrapper is dropped.
            if (nextXml.contains("Wrapper") && level < MAX_WRAPPER_LEVEL) {
                parseWrapper(nextXml, level + 1);
                return;
            }
        } catch (SAXException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }


    }

    /**
     * Returns the live list, so a later parse also changes what an earlier caller holds.
     */
    public List<VastWrapper> getWrappers() {
        return wrappers;
    }


    /**
     * Entry point for the constructor's XML. Null or empty input does nothing. A document with
     * neither "InLine" nor "Wrapper" is not parsed, which leaves inlineAd null and wrappers
     * unchanged.
     */
    public void parse() {
        if (TextUtils.isEmpty(xml)) {
            return;
        }
        if (xml.contains("InLine")) {
            parseInline(xml);
        } else if (xml.contains("Wrapper")) {
            parseWrapper(xml, 1);
        }
    }
}
