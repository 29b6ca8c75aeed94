/*
 * Renders AWT components and buffered images into a PDF through iText. Each constructor opens the
 * document on the target file at once, and every add call draws onto the current page, either
 * straight onto the page content or wrapped in a named optional-content layer. addPage and
 * addImage start a new page and fill it; the addToPage overloads draw at a given origin and size.
 * Layering is on by default and, once any layer has been drawn, cannot be switched off. close must
 * be called to finish writing the file.
 */
package au.jalrara.dmpl.util;

import au.jalrara.app.Loggable;

import com.lowagie.text.Document;
import com.lowagie.text.DocumentException;
import com.lowagie.text.Image;
import com.lowagie.text.Rectangle;
import com.lowagie.text.pdf.DefaultFontMapper;
import com.lowagie.text.pdf.PdfContentByte;
import com.lowagie.text.pdf.PdfLayer;
import com.lowagie.text.pdf.PdfTemplate;
import com.lowagie.text.pdf.PdfWriter;

import java.awt.Component;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class PDFExporter extends Loggable {

	Document document;
	PdfWriter writer;
	
	boolean asLayer = true;
	boolean hadLayer = false;
	
	float width;
	float height; 
	
	public PDFExporter(String target) throws DocumentException, FileNotFoundException {
		document = new Document();
		writer = PdfWriter.getInstance(document, new FileOutputStream(target));
		// PDF 1.5 is the first version with optional content, which the layer methods need.
		writer.setPdfVersion(PdfWriter.PDF_VERSION_1_5);
		writer.setTagged();
		document.open();
		
		// Cached full page size, margins included, used as the default area for full-page drawing.
		width = document.getPageSize().getWidth();
		height = document.getPageSize().getHeight();
		
		trace("Retrieved PDF page size: ", document.getPageSize().toString());
	}
	
	public PDFExporter(String target, Rectangle pageSize, float marginLeft, float marginRight, float marginTop, float marginBottom) throws DocumentException, FileNotFoundException {
		document = new Document(pageSize, marginLeft, marginRight, marginTop, marginBottom);
		writer = PdfWriter.getInstance(document, new FileOutputStream(target));
		writer.setPdfVersion(PdfWriter.PDF_VERSION_1_5);
		writer.setTagged();
		document.open();
		
		width = document.getPageSize().getWidth();
		height = document.getPageSize().getHeight();
		
		trace("Retrieved PDF page size: ", document.getPageSize().toString());
	}
	
	public void addPage(Component c, String name) {
		document.newPage();
		addToPage(c, name, 0, 0, width, height);
	}
	
	/**
	 * When layering is on this delegates to addLayer; otherwise the component is painted into a
	 * w-by-h template placed at (xorg, yorg), measured from the page's bottom-left corner.
	 */
	public void addToPage(Component c, String name, float xorg, float yorg, float w, float h) {
		if(isAsLayer())
			addLayer(c, name, xorg, yorg, w, h);
		else {
			PdfContentByte cb = writer.getDirectContent();
			
	        PdfTemplate tp = cb.createTemplate(w, h);
            // DefaultFontMapper maps the AWT fonts used while painting to PDF fonts.
            Graphics2D g2 = tp.createGraphics(w, h, new DefaultFontMapper());
            
            c.paint(g2);
            
            // Disposing finishes the drawing into the template before it is placed.
            g2.dispose();
            cb.addTemplate(tp, xorg, yorg);
		}
	}
	
	public void addLayer(Component c, String name) {
		addLayer(c, name, 0, 0, width, height);
	}
	
	/**
	 * Marking hadLayer pins asLayer to true, so every later addToPage call also goes through a
	 * layer.
	 */
	public void addLayer(Component c, String name, float xorg, float yorg, float w, float h) {
		
		this.hadLayer = true;
		this.asLayer = true;
		
		PdfContentByte cb = writer.getDirectContent();
		
        PdfTemplate tp = cb.createTemplate(w, h);
        
        // Two layers share the name: l holds the drawing and is nested under lt, and both start
        // visible and listed in the viewer's layer panel.
        PdfLayer lt = new PdfLayer(name, writer);
        PdfLayer l = new PdfLayer(name, writer);
        lt.setOn(true);
        l.setOn(true);
        l.setOnPanel(true);
        lt.setOnPanel(true);
        lt.addChild(l);
        
        // Only content between beginLayer and endLayer belongs to layer l.
        cb.beginLayer(l);
        
        Graphics2D g2 = tp.createGraphics(w, h, new DefaultFontMapper());
        
        c.paint(g2);
        
        g2.dispose();
        cb.addTemplate(tp, xorg, yorg);
        
        cb.endLayer();
	}
	
	public void addImage(BufferedImage c, String name) {
		document.newPage();
		addToPage(c, name, 0, 0, width, height);
	}
	
	public void addToPage(BufferedImage c, String name, float xorg, float yorg, float w, float h) {
		
		if(isAsLayer())
			addLayer(c, name, xorg, yorg, w, h);
		else {
		
			try {
				PdfContentByte cb = writer.getDirectContent();
				
				// A null colour leaves the image's transparency in place.
				Image img = Image.getInstance(c, null);
				
				img.setAbsolutePosition(xorg, yorg);
				// scaleToFit shrinks or enlarges the image to fit w by h while keeping its aspect
				// ratio.
				img.scaleToFit(w, h);
				 
				cb.addImage(img);
			}catch(DocumentException de) {
				error(de);
			}catch(IOException de) {
				error(de);
			}
		}
			
	}
	
	public void addLayer(BufferedImage c, String name, float xorg, float yorg, float w, float h) {
		
		try {
			this.hadLayer = true;
			this.asLayer = true;
			
			PdfContentByte cb = writer.getDirectContent();
			
	        PdfTemplate tp = cb.createTemplate(w, h);
	        
	        PdfLayer lt = new PdfLayer(name, writer);
	        PdfLayer l = new PdfLayer(name, writer);
	        lt.setOn(true);
	        l.setOn(true);
	        l.setOnPanel(true);
	        lt.setOnPanel(true);
	        lt.addChild(l);
	        
	        cb.beginLayer(l);
			
			Image img = Image.getInstance(c, null);
			
			// Unlike the non-layer path, the image is positioned but not scaled, so it is drawn at
			// its natural size.
			img.setAbsolutePosition(xorg, yorg);
			
			// Not inline: an inline image can carry no soft mask, so its transparent pixels came out black.
			cb.addImage(img);
	        
	        cb.endLayer();
	        
	        cb.addTemplate(tp, w, h);
		}catch(DocumentException de) {
			error(de);
		}catch(IOException de) {
			error(de);
		}
		
	}
	
	public void close() {
		document.close();
	}

	public boolean isAsLayer() {
		return asLayer;
	}

	public void setAsLayer(boolean asLayer) {
		// Example: after any addLayer call hadLayer is true, so setAsLayer(false) still leaves
		// asLayer true.
		this.asLayer = asLayer || hadLayer;
	}

	public void setSubject(String subject) {
		// Each metadata setter is dropped silently when no document exists or it is no longer
		// open, such as after close.
		if (document != null && document.isOpen()) {
			document.addSubject(subject);
		}		
	}	
	
	public void addAuthor(String author) {
		if (document != null && document.isOpen()) {
			document.addAuthor(author);
		}
	}
	
	public void addCreator(String creator) {
		if (document != null && document.isOpen()) {
			document.addCreator(creator);
		}
	}
	
	public void addTitle(String title) {
		if (document != null && document.isOpen()) {
			document.addTitle(title);
		}
	}
	
	public void addHeader(String name, String content) {
		if (document != null && document.isOpen()) {
			document.addHeader(name, content);
		}
	}
	
	public void addCreationDate() {
		if (document != null && document.isOpen()) {
			document.addCreationDate();
		}
	}
	
	public void addKeywords(String keywords) {
		if (document != null && document.isOpen()) {
			document.addKeywords(keywords);
		}
	}
}
