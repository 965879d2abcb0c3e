/*
 * Compiles one function of the source program into a byte stream, reading tokens from the shared
 * ProgramCompiler lexer, with each call written as two bytes (owner type index, method index)
 * followed by its arguments and each conversion written before the value it converts. The parsing
 * constructor consumes the header: return type, name, parameter list, ';' and an optional 'var'
 * list of locals. compileStatement is then called once per statement with the absolute byte offset
 * where its output will sit; it recurses through blocks and control statements, and
 * compileExpression produces single operands of an expected type. Jump targets are not resolved
 * here: control statements write 4-byte zero placeholders and record placeholder and target
 * positions in jumps, while named labels and jumps are recorded in labels. Identifiers resolve in
 * a fixed order: function parameter, local, global variable, global parameter, function, resource
 * (expressions only), then a type name with a static method.
 */
package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;

/**
 * Holds the per-function state shared by the statement and expression compilers: the declared
 * parameters and locals, whose positions become slot bytes in the emitted code, and the fixup
 * tables that jump-producing statements fill.
 */
public final class FunctionCompiler{
	// имя функции
	String functionName;
	// параметры функции
	VarDeclParser params;
	// локальные переменные
	VarDeclParser locals;
	// байткоды
	DataOutputStream output;
	// переходы, смещения которых исправляются позже
	FixupList jumps;
	// метки
	LabelFixer labels;
	// заголовок
	byte[] header;
	
	/**
	 * Shared token source; every compile method reads and advances it, so calls must follow source
	 * order and each branch must leave the current token on the first token after what it
	 * consumed.
	 */
	private final ProgramCompiler lexer;

	/**
	 * Parses the function header from the lexer's current position. On success the header's ';'
	 * has been consumed, and when present the 'var' keyword and its declaration list as well.
	 */
	public FunctionCompiler(ProgramCompiler lexer) throws Exception{
		this.lexer = lexer;
		String token;
		// Both fixup tables are created only by this constructor; the name-based constructor
		// leaves jumps and labels unset, so statements that add jumps or labels need an instance
		// built here.
		jumps = new FixupList(lexer);
		labels = new LabelFixer(lexer);

		// тип возврата, затем имя функции
		token = this.lexer.nextToken();
		// The return type must be an identifier naming a known type; the index from findTypeIndex
		// is discarded, so only the lookup itself matters and the declared return type is not
		// stored, which is why return values below are compiled as type 7.
		if(ProgramCompiler.isIdentifier(token))
			ProgramCompiler.findTypeIndex(token);
		else
			throw new Exception("Неправильный тип функции: "+token);
		token = this.lexer.nextToken();
		if(ProgramCompiler.isIdentifier(token))
			functionName = token;
		else
			throw new Exception("Неправильное имя функции: "+token);
		this.lexer.setStatus("Компиляция функции "+functionName);

		// читаем параметры функции после "("
		token = this.lexer.nextToken();
		if(!token.equals("(")) throw new Exception("Ошибка: '(' отсутствует в заголовке функции "+functionName);
		// The parameter parser is given ',' as separator and ')' as terminator, and the token
		// after the list is then required to be ';'.
		params = new VarDeclParser(this.lexer, ",", ")");

		// после заголовка должен быть ';'
		token = this.lexer.nextToken();
		if(!token.equals(";")) throw new Exception("';' отсутствует после заголовка функции "+functionName);

		// читаем локальные переменные функции до ';'
		if(lexer.currentToken().equals("var")){
			// Consumes 'var'; the declaration list that follows is read up to ';'. Without 'var',
			// locals is still assigned, since findLocalIndex reads it on every name lookup.
			this.lexer.nextToken();
			locals = new VarDeclParser(this.lexer, ",", ";", true);
		}else
			locals = new VarDeclParser(this.lexer, true);
	}
	
	/**
	 * Builds a function from a name alone without reading tokens itself; parameters and locals
	 * come from the lexer-only VarDeclParser constructor, and a fixed 10-byte header is stored.
	 */
	public FunctionCompiler(ProgramCompiler lexer, String name){
		this.lexer = lexer;
		functionName = name;

		params = new VarDeclParser(lexer);
		locals = new VarDeclParser(lexer);

		// Only this constructor sets header; its last two bytes, 0 and 31, are the same pair that
		// a bare 'return;' emits.
		header = new byte[]{ 0, 0, 0, 0, 0, 0, 0, 0, 0, 31 };
	}

	// компилируем одну инструкцию
	public final byte[] compileStatement(int offset) throws Exception{
		// offset is the absolute position in the function's code where the caller will place the
		// returned bytes. Every nested call passes offset plus the bytes already written, so jump
		// placeholders and label positions recorded below are absolute. On return the lexer sits
		// on the token after the statement.
		String token;
		// A fresh stream per call: stream.size() is the local write position, and
		// offset+stream.size() is the absolute position of the next byte.
		ByteArrayOutputStream stream = new ByteArrayOutputStream();
		DataOutputStream output = new DataOutputStream(stream);
		// {
		if(lexer.currentToken().equals("{")){
			lexer.nextToken();
			// Statements are compiled until '}', each with its own absolute offset; a block at
			// offset 40 whose first statement yields 6 bytes compiles the second at offset 46. An
			// empty block '{}' emits nothing.
			while(!lexer.currentToken().equals("}"))
				output.write(compileStatement(offset+stream.size()));
			lexer.nextToken();
		}else if(lexer.currentToken().equals("&")){
			// &
			// комментарий до конца строки
			while(lexer.source[lexer.position] != '\n')
				lexer.position++;
			// The source position is moved straight to the next newline, so the rest of the line
			// after '&' is never tokenized; nextToken then advances past the '&' token.
			lexer.nextToken();
		}else if(lexer.currentToken().equals(";")){
			// ;
			// пустая инструкция
			lexer.nextToken();
		}else if(lexer.currentToken().equals("return")){
			// return
			// возвращаем значение из функции
			lexer.nextToken();
			// A bare `return;` emits the 2-byte form. `return = expr;` skips the '=' and emits the
			// 4-byte prefix and then the value compiled as type 7.
			if(lexer.currentToken().equals(";")){
				lexer.nextToken();
				output.write(new byte[]{ 0, 31 });
			}else{
				lexer.nextToken();
				output.write(new byte[]{ 10, 19, 10, 5 });
				// The value is always compiled as type 7, so any operand type needs a conversion
				// to 7 that findConversion can find, otherwise compileExpression throws.
				output.write(compileExpression(7));
				token = lexer.nextToken();
				if(!token.equals(";")) throw new Exception("Нет символа ';' после инструкции return в функции "+functionName);
			}
		}else if(lexer.currentToken().equals("if")){
			// if
			// выполнение, если условие true
			token = lexer.skipToken();
			// The token returned by skipToken must be '('; the condition is then compiled from the
			// token after it.
			if(!token.equals("(")) throw new Exception("'(' отсутствует после \"if\"");
			// label1 is the forward jump that skips the then-branch; its target is known only
			// after that branch has been compiled.
			int label1 = jumps.add();
			// Layout: {0,25}, the condition, the int-literal marker {3,0}, then a 4-byte target.
			output.write(new byte[]{ 0, 25 });
			// The condition is compiled as type 6, the type true and false literals use, so other
			// operand types are converted to it.
			output.write(compileExpression(6));
			token = lexer.nextToken();
			if(!token.equals(")")) throw new Exception("')' отсутствует после \"if\" и его условия");
			output.write(new byte[]{ 3, 0 });
			// Records the absolute position of the placeholder written next. Trace at offset 0
			// with a 3-byte condition: op at 0-1, condition 2-4, marker 5-6, so the placeholder
			// sits at 7 and the then-branch starts at 11.
			jumps.offsets[label1] = offset+stream.size();
			// writeInt(0) reserves the 4-byte target; its position is kept in jumps so the target
			// can be written in later.
			output.writeInt(0);
			output.write(compileStatement(offset+stream.size()));
			// 'else' is checked only after the then-branch is compiled, so that branch is a single
			// statement or a block.
			if(lexer.currentToken().equals("else")){
				lexer.nextToken();
				// label2 jumps from the end of the then-branch over the else-branch.
				int label2 = jumps.add();
				output.write(new byte[]{ 0, 26, 3, 0 });
				jumps.offsets[label2] = offset+stream.size();
				output.writeInt(0);
				// The skip over the then-branch lands just past label2's placeholder, at the start
				// of the else-branch. Continuing the trace with a 2-byte then-branch at 11-12: op
				// and marker occupy 13-16, label2's placeholder is at 17, and label1's target is
				// 21.
				jumps.values[label1] = offset+stream.size();
				output.write(compileStatement(offset+stream.size()));
				// With a 2-byte else-branch at 21-22, label2's target is 23, the first byte after
				// the whole statement.
				jumps.values[label2] = offset+stream.size();
			}else
				jumps.values[label1] = offset+stream.size();
		}else if(lexer.currentToken().equals("while")){
			// while
			// выполнение, пока условие true
			lexer.nextToken();
			token = lexer.nextToken();
			if(!token.equals("(")) throw new Exception("'(' отсутствует после while в функции "+functionName);
			// label2 is the exit jump after the condition and label1 the jump back from the body's
			// end; both are allocated before any byte is written and filled in as the loop is laid
			// out.
			int label2 = jumps.add();
			int label1 = jumps.add();
			// The loop start, where the backward jump returns, is the condition test itself, so
			// the condition is evaluated again on each pass.
			jumps.values[label1] = offset+stream.size();
			output.write(new byte[]{ 0, 25 });
			output.write(compileExpression(6));
			token = lexer.nextToken();
			if(!token.equals(")")) throw new Exception("')' отсутствует после while и его условия в функции "+functionName);
			output.write(new byte[]{ 3, 0 });
			// Trace at offset 0 with a 5-byte condition and a 4-byte body: op at 0-1, condition
			// 2-6, marker 7-8, exit placeholder at 9, body at 13-16.
			jumps.offsets[label2] = offset+stream.size();
			output.writeInt(0);
			output.write(compileStatement(offset+stream.size()));
			// Unconditional return to the condition: op and marker at 17-20 in the trace, label1's
			// placeholder at 21.
			output.write(new byte[]{ 0, 26, 3, 0 });
			jumps.offsets[label1] = offset+stream.size();
			output.writeInt(0);
			// The exit target is the first byte after the loop, 25 in the trace, so the recorded
			// pairs are placeholder 9 to 25 and placeholder 21 to 0.
			jumps.values[label2] = offset+stream.size();
		}else if(lexer.currentToken().equals("do")){
			// do
			// выполнение, а затем while
			lexer.nextToken();
			// label1 holds the loop start, which is the start of the body, so the body runs once
			// before any test.
			int label1 = jumps.add();
			jumps.values[label1] = offset+stream.size();
			output.write(compileStatement(offset+stream.size()));
			// The body's statement must be followed directly by 'while' and then '('.
			token = lexer.nextToken();
			if(!token.equals("while")) throw new Exception("while отсутствует после do и его инструкции в функции "+functionName);
			token = lexer.nextToken();
			if(!token.equals("(")) throw new Exception("'(' отсутствует после do, его инструкции и while в функции "+functionName);
			// Unlike while and if, the test here uses {0,24} and its target is the loop start, so
			// the jump goes back to the body instead of past it.
			output.write(new byte[]{ 0, 24 });
			output.write(compileExpression(6));
			token = lexer.nextToken();
			if(!token.equals(")")) throw new Exception("')' отсутствует после do, его инструкции, while и условия в функции "+functionName);
			token = lexer.nextToken();
			if(!token.equals(";")) throw new Exception("';' отсутствует после do, его инструкции, while и условия в функции "+functionName);
			// The marker and placeholder follow the condition bytes even though ')' and ';' were
			// already consumed; token checks do not affect the byte layout.
			output.write(new byte[]{ 3, 0 });
			// The target was set before the body, so this backward jump is complete once its
			// placeholder position is recorded.
			jumps.offsets[label1] = offset+stream.size();
			output.writeInt(0);
		}else if(lexer.currentToken().equals("inline")){
			// inline
			// байты как есть
			token = lexer.skipToken();
			if(!token.equals("(")) throw new Exception("Символ '(' отсутствует после inline в функции "+functionName);
			// Raw byte values follow '(' separated by '/'; inline(1/2/255); emits the bytes 1, 2
			// and 255 unchanged, and inline(); emits nothing because the loop is never entered.
			int value;
			// читаем значения
			while(!lexer.currentToken().equals(")")){
				try{
					// A token that is not a decimal int, or lies outside 0..255 such as 256, is
					// reported with the same message.
					value = Integer.parseInt(lexer.nextToken());
					if(value < 0 || value > 255) throw new Exception();
				}catch(Exception e){ throw new Exception("В inline должны быть только значения 0..255 в функции "+functionName); }
				output.writeByte(value);
				// After each value the current token must be '/' or ')'; ')' ends the list and '/'
				// is consumed before the next value.
				if(!lexer.currentToken().equals("/") && !lexer.currentToken().equals(")")) throw new Exception("Символ ')' или '/' отсутствует в inline в функции "+functionName);
				if(lexer.currentToken().equals(")")) break;
				lexer.nextToken();
			}
			// The token returned by skipToken here must be ';'.
			token = lexer.skipToken();
			if(!token.equals(";")) throw new Exception("Символ ';' отсутствует после инструкции inline в функции "+functionName);
		}else if(lexer.currentToken().equals("try")){
			// try
			// блок попытки, а затем блок обработки
			int catchLabel = jumps.add();
			int finallyLabel = jumps.add();
			lexer.nextToken();
			// {0,27} with an int target is written before the try body; its placeholder gets the
			// start of the catch block.
			output.write(new byte[]{ 0, 27, 3, 0 });
			jumps.offsets[catchLabel] = offset+stream.size();
			output.writeInt(0);
			output.write(compileStatement(offset+stream.size()));
			// When the try body finishes, {0,26} jumps over the catch block to finallyLabel.
			output.write(new byte[]{ 0, 26, 3, 0 });
			jumps.offsets[finallyLabel] = offset+stream.size();
			output.writeInt(0);
			// Only the 'catch' keyword is consumed between the two bodies, so the catch block
			// takes no parameter.
			token = lexer.nextToken();
			if(!token.equals("catch")) throw new Exception("'catch' отсутствует после инструкции try в функции "+functionName);
			// The catch block begins immediately after finallyLabel's placeholder.
			jumps.values[catchLabel] = offset+stream.size();
			output.write(compileStatement(offset+stream.size()));
			// Both the end of the catch block and the jump from the try body land on the closing
			// handler op.
			jumps.values[finallyLabel] = offset+stream.size();
			// The handler op is written again with -1 written directly as its target; no fixup is
			// recorded for it.
			output.write(new byte[]{ 0, 27, 3, 0 });
			output.writeInt(-1);
		}else if(lexer.currentToken().equals("label")){
			// label
			// метка в коде
			lexer.nextToken();
			// увеличиваем массивы
			if(labels.labelCount == labels.labelPositions.length){
				// Both label arrays grow together by 16 entries when full, for example from 16 to
				// 32, so index i names and positions the same label in each.
				int[] array1 = new int[labels.labelCount+0x10];
				System.arraycopy(labels.labelPositions, 0, array1, 0, labels.labelCount);
				labels.labelPositions = array1;
				String[] array2 = new String[labels.labelCount+0x10];
				System.arraycopy(labels.labelNames, 0, array2, 0, labels.labelCount);
				labels.labelNames = array2;
			}
			// Each 'label name;' appends a name and a position and emits no bytes.
			int labelIndex = labels.labelCount++;
			labels.labelNames[labelIndex] = lexer.nextToken();
			token = lexer.nextToken();
			if(!token.equals(";")) throw new Exception("';' отсутствует в функции "+functionName);
			// stream.size() is still 0 in this branch, so the position equals offset and points at
			// whatever the next statement emits.
			labels.labelPositions[labelIndex] = offset+stream.size();
		}else if(lexer.currentToken().equals("jump")){
			// jump
			// прыгнуть на метку
			lexer.nextToken();
			// увеличиваем массивы
			if(labels.fixupCount == labels.fixupOffsets.length){
				// The fixup arrays grow in step by 16 entries, as the label arrays do.
				int[] array1 = new int[labels.fixupCount+0x10];
				System.arraycopy(labels.fixupOffsets, 0, array1, 0, labels.fixupCount);
				labels.fixupOffsets = array1;
				String[] array2 = new String[labels.fixupCount+0x10];
				System.arraycopy(labels.fixupNames, 0, array2, 0, labels.fixupCount);
				labels.fixupNames = array2;
			}
			// Records the target label name and, below, the absolute position of the jump's 4-byte
			// placeholder; no lookup of the name happens here.
			int fixupIndex = labels.fixupCount++;
			labels.fixupNames[fixupIndex] = lexer.nextToken();
			token = lexer.nextToken();
			if(!token.equals(";")) throw new Exception("';' отсутствует в функции "+functionName);
			// Unconditional {0,26} jump layout, the same as a loop's back-edge, with a zero
			// placeholder.
			output.write(new byte[]{ 0, 26, 3, 0 });
			labels.fixupOffsets[fixupIndex] = offset+stream.size();
			output.writeInt(0);
		}else{
			int index;
			// A name found in an earlier table hides the same name in later ones: parameters, then
			// locals, global variables, global parameters, functions, and finally a type name.
			index = findParamIndex(lexer.currentToken());
			// param
			if(index >= 0){
				// Only '=' and '.' are handled after a parameter name; with any other token the
				// name is consumed and the statement emits no bytes.
				lexer.nextToken();
				if(lexer.currentToken().equals("=")){
					// param =
					// присваивание
					lexer.nextToken();
					// Assignment to parameter slot index: {10,22}, the slot byte, then the value
					// converted from the parameter's declared type to type 7.
					output.write(new byte[]{ 10, 22 });
					output.writeByte(index);
					// теперь устанавливаемое значение
					output.write(convertValue(params.types[index], 7));
					output.write(compileExpression(params.types[index]));
					token = lexer.nextToken();
					if(!token.equals(";")) throw new Exception("';' отсутствует в функции "+functionName);
				}else if(lexer.currentToken().equals(".")){
					// param.
					// вызываем метод
					String methodName = lexer.skipToken();
					// The method is looked up in the parameter's type; any negative result counts
					// as not found.
					int funcindex = ProgramCompiler.types[params.types[index]].indexOfField(methodName);
					if(funcindex < 0) throw new Exception("Метод "+methodName+" не найден после инструкции запуска встроенного метода в функции "+functionName);
					// возвращаемое значение
					if(ProgramCompiler.types[params.types[index]].getSymbol(funcindex).returnType != 0){
						output.write(new byte[]{ 10, 21, 0 });
						output.write(convertValue(ProgramCompiler.types[params.types[index]].getSymbol(funcindex).returnType, 7));
					}
					// первый аргумент
					output.write(new byte[]{ (byte)params.types[index], (byte)funcindex });
					output.write(convertValue(7, ProgramCompiler.types[params.types[index]].getSymbol(funcindex).args[0]));
					output.write(new byte[]{ 10, 24 });
					output.writeByte(index);
					
					token = lexer.nextToken();
					if(!token.equals("(")) throw new Exception("'(' не найден после инструкции запуска встроенного метода в функции "+functionName);
					// Remaining arguments start at 1 and compile against their declared types.
					// Trace with args.length 3 and 'p.m(a, b);': a compiles, ',' is required and
					// consumed, b compiles, then the token after b is consumed as ')'; ';' is
					// checked after the loop.
					for(int i = 1;i < ProgramCompiler.types[params.types[index]].getSymbol(funcindex).args.length;i++){
						output.write(compileExpression(ProgramCompiler.types[params.types[index]].getSymbol(funcindex).args[i]));
						if(lexer.currentToken().equals(")") && i < ProgramCompiler.types[params.types[index]].getSymbol(funcindex).args.length-1)
							throw new Exception("Неверное количество параметров встроенного метода "+ProgramCompiler.types[ProgramCompiler.types[params.types[index]].getSymbol(funcindex).returnType].text+" "+ProgramCompiler.types[params.types[index]].text+"."+ProgramCompiler.types[params.types[index]].getSymbol(funcindex).name+" в функции "+functionName);
						if(!lexer.currentToken().equals(",") && i < ProgramCompiler.types[params.types[index]].getSymbol(funcindex).args.length-1)
							throw new Exception("Символ ',' отсутствует при запуске встроенного метода "+ProgramCompiler.types[ProgramCompiler.types[params.types[index]].getSymbol(funcindex).returnType].text+" "+ProgramCompiler.types[params.types[index]].text+"."+ProgramCompiler.types[params.types[index]].getSymbol(funcindex).name+" в функции "+functionName);
						lexer.nextToken();
					}
					// With only the receiver (args.length 1) the loop is empty, so ')' is consumed
					// here; with more arguments the loop already consumed it.
					if(ProgramCompiler.types[params.types[index]].getSymbol(funcindex).args.length == 1 && !lexer.nextToken().equals(")"))
						throw new Exception("')' не найден после инструкции запуска встроенного метода "+ProgramCompiler.types[ProgramCompiler.types[params.types[index]].getSymbol(funcindex).returnType].text+" "+ProgramCompiler.types[params.types[index]].text+"."+ProgramCompiler.types[params.types[index]].getSymbol(funcindex).name+" в функции "+functionName);
					
					if(!lexer.nextToken().equals(";"))
						throw new Exception("';' не найден после инструкции запуска встроенного метода в функции "+functionName);
				}
			// local
			}else if((index = findLocalIndex(lexer.currentToken())) >= 0){
				// Locals follow the parameter handling, writing the slot with {10,21} and reading
				// it with {10,23}.
				lexer.nextToken();
				if(lexer.currentToken().equals("=")){
					// local =
					lexer.nextToken();
					output.write(new byte[]{ 10, 21 });
					output.writeByte(index);
					// теперь устанавливаемое значение
					output.write(convertValue(locals.types[index], 7));
					output.write(compileExpression(locals.types[index]));
					token = lexer.nextToken();
					if(!token.equals(";")) throw new Exception("';' отсутствует в функции "+functionName);
				}else if(lexer.currentToken().equals(".")){
					// local.
					// вызываем метод
					String methodName = lexer.skipToken();
					int funcindex = ProgramCompiler.types[locals.types[index]].indexOfField(methodName);
					if(funcindex < 0) throw new Exception("Метод "+methodName+" не найден после инструкции запуска встроенного метода в функции "+functionName);
					// возвращаемое значение
					if(ProgramCompiler.types[locals.types[index]].getSymbol(funcindex).returnType != 0){
						output.write(new byte[]{ 10, 21, 0 });
						output.write(convertValue(ProgramCompiler.types[locals.types[index]].getSymbol(funcindex).returnType, 7));
					}
					// первый аргумент
					output.write(new byte[]{ (byte)locals.types[index], (byte)funcindex });
					output.write(convertValue(7, ProgramCompiler.types[locals.types[index]].getSymbol(funcindex).args[0]));
					output.write(new byte[]{ 10, 23 });
					output.writeByte(index);
					
					token = lexer.nextToken();
					if(!token.equals("(")) throw new Exception("'(' не найден после инструкции запуска встроенного метода в функции "+functionName);
					for(int i = 1;i < ProgramCompiler.types[locals.types[index]].getSymbol(funcindex).args.length;i++){
						output.write(compileExpression(ProgramCompiler.types[locals.types[index]].getSymbol(funcindex).args[i]));
						if(lexer.currentToken().equals(")") && i < ProgramCompiler.types[locals.types[index]].getSymbol(funcindex).args.length-1)
							throw new Exception("Неверное количество параметров встроенного метода "+ProgramCompiler.types[ProgramCompiler.types[locals.types[index]].getSymbol(funcindex).returnType].text+" "+ProgramCompiler.types[locals.types[index]].text+"."+ProgramCompiler.types[locals.types[index]].getSymbol(funcindex).name+" в функции "+functionName);
						if(!lexer.currentToken().equals(",") && i < ProgramCompiler.types[locals.types[index]].getSymbol(funcindex).args.length-1)
							throw new Exception("Символ ',' отсутствует при запуске встроенного метода "+ProgramCompiler.types[ProgramCompiler.types[locals.types[index]].getSymbol(funcindex).returnType].text+" "+ProgramCompiler.types[locals.types[index]].text+"."+ProgramCompiler.types[locals.types[index]].getSymbol(funcindex).name+" в функции "+functionName);
						lexer.nextToken();
					}
					if(ProgramCompiler.types[locals.types[index]].getSymbol(funcindex).args.length == 1 && !lexer.nextToken().equals(")"))
						throw new Exception("')' не найден после инструкции запуска встроенного метода "+ProgramCompiler.types[ProgramCompiler.types[locals.types[index]].getSymbol(funcindex).returnType].text+" "+ProgramCompiler.types[locals.types[index]].text+"."+ProgramCompiler.types[locals.types[index]].getSymbol(funcindex).name+" в функции "+functionName);
					
					if(!lexer.nextToken().equals(";"))
						throw new Exception("';' не найден после инструкции запуска встроенного метода в функции "+functionName);
				}
			// глобальная переменная
			}else if((index = ProgramCompiler.indexOfVariable(lexer.currentToken())) >= 0){
				// Global variables are written with {9,23} and read with {9,25}; the slot byte is
				// the index from ProgramCompiler.indexOfVariable.
				lexer.nextToken();
				if(lexer.currentToken().equals("=")){
					// global =
					lexer.nextToken();
					output.write(new byte[]{ 9, 23 });
					output.writeByte(index);
					// теперь устанавливаемое значение
					output.write(convertValue(ProgramCompiler.variables.types[index], 7));
					output.write(compileExpression(ProgramCompiler.variables.types[index]));
					token = lexer.nextToken();
					if(!token.equals(";")) throw new Exception("';' отсутствует в функции "+functionName);
				}else if(lexer.currentToken().equals(".")){
					// global.
					// вызываем метод
					String methodName = lexer.skipToken();
					int funcindex = ProgramCompiler.types[ProgramCompiler.variables.types[index]].indexOfField(methodName);
					if(funcindex < 0) throw new Exception("Метод "+methodName+" не найден после инструкции запуска встроенного метода в функции "+functionName);
					// возвращаемое значение
					if(ProgramCompiler.types[ProgramCompiler.variables.types[index]].getSymbol(funcindex).returnType != 0){
						output.write(new byte[]{ 10, 21, 0 });
						output.write(convertValue(ProgramCompiler.types[ProgramCompiler.variables.types[index]].getSymbol(funcindex).returnType, 7));
					}
					// первый аргумент
					output.write(new byte[]{ (byte)ProgramCompiler.variables.types[index], (byte)funcindex });
					// In this statement form the receiver is converted straight from type 7 to
					// args[0]; the expression form converts through the variable's own type.
					output.write(convertValue(7, ProgramCompiler.types[ProgramCompiler.variables.types[index]].getSymbol(funcindex).args[0]));
					output.write(new byte[]{ 9, 25 });
					output.writeByte(index);
					
					token = lexer.nextToken();
					if(!token.equals("(")) throw new Exception("'(' не найден после инструкции запуска встроенного метода в функции "+functionName);
					for(int i = 1;i < ProgramCompiler.types[ProgramCompiler.variables.types[index]].getSymbol(funcindex).args.length;i++){
						output.write(compileExpression(ProgramCompiler.types[ProgramCompiler.variables.types[index]].getSymbol(funcindex).args[i]));
						if(lexer.currentToken().equals(")") && i < ProgramCompiler.types[ProgramCompiler.variables.types[index]].getSymbol(funcindex).args.length-1)
							throw new Exception("Неверное количество параметров встроенного метода "+ProgramCompiler.types[ProgramCompiler.types[ProgramCompiler.variables.types[index]].getSymbol(funcindex).returnType].text+" "+ProgramCompiler.types[ProgramCompiler.variables.types[index]].text+"."+ProgramCompiler.types[ProgramCompiler.variables.types[index]].getSymbol(funcindex).name+" в функции "+functionName);
						if(!lexer.currentToken().equals(",") && i < ProgramCompiler.types[ProgramCompiler.variables.types[index]].getSymbol(funcindex).args.length-1)
							throw new Exception("Символ ',' отсутствует при запуске встроенного метода "+ProgramCompiler.types[ProgramCompiler.types[ProgramCompiler.variables.types[index]].getSymbol(funcindex).returnType].text+" "+ProgramCompiler.types[ProgramCompiler.variables.types[index]].text+"."+ProgramCompiler.types[ProgramCompiler.variables.types[index]].getSymbol(funcindex).name+" в функции "+functionName);
						lexer.nextToken();
					}
					if(ProgramCompiler.types[ProgramCompiler.variables.types[index]].getSymbol(funcindex).args.length == 1 && !lexer.nextToken().equals(")"))
						throw new Exception("')' не найден после инструкции запуска встроенного метода "+ProgramCompiler.types[ProgramCompiler.types[ProgramCompiler.variables.types[index]].getSymbol(funcindex).returnType].text+" "+ProgramCompiler.types[ProgramCompiler.variables.types[index]].text+"."+ProgramCompiler.types[ProgramCompiler.variables.types[index]].getSymbol(funcindex).name+" в функции "+functionName);
					
					if(!lexer.nextToken().equals(";"))
						throw new Exception("';' не найден после инструкции запуска встроенного метода в функции "+functionName);
				}
			// глобальный параметр
			}else if((index = ProgramCompiler.indexOfParameter(lexer.currentToken())) >= 0){
				// Global parameters are written with {9,24} and read with {9,26}.
				lexer.nextToken();
				if(lexer.currentToken().equals("=")){
					// parameter =
					lexer.nextToken();
					output.write(new byte[]{ 9, 24 });
					output.writeByte(index);
					// теперь устанавливаемое значение
					output.write(convertValue(ProgramCompiler.parameters.types[index], 7));
					output.write(compileExpression(ProgramCompiler.parameters.types[index]));
					token = lexer.nextToken();
					if(!token.equals(";")) throw new Exception("';' отсутствует в функции "+functionName);
				}else if(lexer.currentToken().equals(".")){
					// parameter.
					// вызываем метод
					String methodName = lexer.skipToken();
					int funcindex = ProgramCompiler.types[ProgramCompiler.parameters.types[index]].indexOfField(methodName);
					if(funcindex < 0) throw new Exception("Метод "+methodName+" не найден после инструкции запуска встроенного метода в функции "+functionName);
					// возвращаемое значение
					if(ProgramCompiler.types[ProgramCompiler.parameters.types[index]].getSymbol(funcindex).returnType != 0){
						output.write(new byte[]{ 10, 21, 0 });
						output.write(convertValue(ProgramCompiler.types[ProgramCompiler.parameters.types[index]].getSymbol(funcindex).returnType, 7));
					}
					// первый аргумент
					output.write(new byte[]{ (byte)ProgramCompiler.parameters.types[index], (byte)funcindex });
					// The receiver is converted in two steps, from 7 to the parameter's type and
					// then to args[0]; the outer conversion is written first.
					output.write(convertValue(ProgramCompiler.parameters.types[index], ProgramCompiler.types[ProgramCompiler.parameters.types[index]].getSymbol(funcindex).args[0]));
					output.write(convertValue(7, ProgramCompiler.parameters.types[index]));
					output.write(new byte[]{ 9, 26 });
					output.writeByte(index);
					
					token = lexer.nextToken();
					if(!token.equals("(")) throw new Exception("'(' не найден после инструкции запуска встроенного метода в функции "+functionName);
					for(int i = 1;i < ProgramCompiler.types[ProgramCompiler.parameters.types[index]].getSymbol(funcindex).args.length;i++){
						output.write(compileExpression(ProgramCompiler.types[ProgramCompiler.parameters.types[index]].getSymbol(funcindex).args[i]));
						if(lexer.currentToken().equals(")") && i < ProgramCompiler.types[ProgramCompiler.parameters.types[index]].getSymbol(funcindex).args.length-1)
							throw new Exception("Неверное количество параметров встроенного метода "+ProgramCompiler.types[ProgramCompiler.types[ProgramCompiler.parameters.types[index]].getSymbol(funcindex).returnType].text+" "+ProgramCompiler.types[ProgramCompiler.parameters.types[index]].text+"."+ProgramCompiler.types[ProgramCompiler.parameters.types[index]].getSymbol(funcindex).name+" в функции "+functionName);
						if(!lexer.currentToken().equals(",") && i < ProgramCompiler.types[ProgramCompiler.parameters.types[index]].getSymbol(funcindex).args.length-1)
							throw new Exception("Символ ',' отсутствует при запуске встроенного метода "+ProgramCompiler.types[ProgramCompiler.types[ProgramCompiler.parameters.types[index]].getSymbol(funcindex).returnType].text+" "+ProgramCompiler.types[ProgramCompiler.parameters.types[index]].text+"."+ProgramCompiler.types[ProgramCompiler.parameters.types[index]].getSymbol(funcindex).name+" в функции "+functionName);
						lexer.nextToken();
					}
					if(ProgramCompiler.types[ProgramCompiler.parameters.types[index]].getSymbol(funcindex).args.length == 1 && !lexer.nextToken().equals(")"))
						throw new Exception("')' не найден после инструкции запуска встроенного метода "+ProgramCompiler.types[ProgramCompiler.types[ProgramCompiler.parameters.types[index]].getSymbol(funcindex).returnType].text+" "+ProgramCompiler.types[ProgramCompiler.parameters.types[index]].text+"."+ProgramCompiler.types[ProgramCompiler.parameters.types[index]].getSymbol(funcindex).name+" в функции "+functionName);
					
					if(!lexer.nextToken().equals(";"))
						throw new Exception("';' не найден после инструкции запуска встроенного метода в функции "+functionName);
				}
			// вызов функции
			}else if((index = ProgramCompiler.indexOfFunction(lexer.currentToken())) >= 0){
				// Call to a compiled function by its index in ProgramCompiler.functionList; the
				// callee's FunctionCompiler supplies the parameter types, so its params must
				// already be set.
				lexer.nextToken();
				// Fixed call prologue; it ends with the int-literal marker 3, 0, so writeInt
				// supplies the callee's index as that literal.
				output.write(new byte[]{ 10, 7, 10, 5, 3, 0, 0, 0, 0, 0, 10, 1, 9, 17, 9, 19, 3, 0 });
				output.writeInt(index);
				
				token = lexer.nextToken();
				if(!token.equals("(")) throw new Exception("'(' отсутствует в функции "+functionName);
				// The argument count must match the callee exactly. With two parameters, 'f(a);'
				// fails because ',' is required after a but ')' is found, and 'f(a, b, c);' fails
				// at the ')' check on the second ','.
				for(int i = 0;i < ((FunctionCompiler)ProgramCompiler.functionList.elementAt(index)).params.types.length;i++){
					// Per-argument fixed sequence ending in the int marker, whose payload is the
					// argument position i; the value follows, converted from the parameter's
					// declared type to type 7.
					output.write(new byte[]{ 10, 11, 10, 2, 10, 6, 10, 5, 3, 0, 0, 0, 0, 0, 3, 0 });
					// индекс аргумента
					output.writeInt(i);
					// устанавливаем аргумент функции
					output.write(convertValue(((FunctionCompiler)ProgramCompiler.functionList.elementAt(index)).params.types[i], 7));
					output.write(compileExpression(((FunctionCompiler)ProgramCompiler.functionList.elementAt(index)).params.types[i]));
					if(i < ((FunctionCompiler)ProgramCompiler.functionList.elementAt(index)).params.types.length-1){
						token = lexer.nextToken();
						if(!token.equals(",")) throw new Exception("',' отсутствует в функции "+functionName);
					}
				}
				// Fixed epilogue after all arguments; it ends with 7, 0, the same pair a null
				// operand compiles to.
				output.write(new byte[]{ 10, 4, 10, 2, 10, 6, 10, 5, 3, 0, 0, 0, 0, 0, 10, 7, 10, 5, 3, 0, 0, 0, 0, 0, 7, 0 });
				
				// A callee with no parameters goes straight from '(' to this ')' check.
				token = lexer.nextToken();
				if(!token.equals(")")) throw new Exception("')' отсутствует в функции "+functionName);
				token = lexer.nextToken();
				if(!token.equals(";")) throw new Exception("';' отсутствует в функции "+functionName);
			}else{
				// вызов статического метода типа
				try{ index = ProgramCompiler.findTypeIndex(lexer.nextToken()); }
				catch(Exception e){ throw new Exception("Несуществующая инструкция, параметр, переменная или библиотека "+lexer.currentToken()+" в функции "+functionName); }
				// The type name was consumed as findTypeIndex's argument, and a failed lookup was
				// rethrown as an unknown identifier; '.' must follow, leaving the method name
				// current.
				token = lexer.nextToken();
				if(!token.equals(".")) throw new Exception("'.' отсутствует после названия типа "+ProgramCompiler.types[index].text+" в функции "+functionName);
				int funcindex;
				if((funcindex = ProgramCompiler.types[index].indexOfField(lexer.currentToken())) == -128)
					throw new Exception("Метод "+lexer.currentToken()+" в типе "+ProgramCompiler.types[index].text+" не найден в функции "+functionName);
				// A method with a non-zero return type has its result stored into local slot 0
				// after conversion to type 7, as in the receiver forms.
				if(ProgramCompiler.types[index].getSymbol(funcindex).returnType != 0){
					output.write(new byte[]{ 10, 21, 0 });
					output.write(convertValue(ProgramCompiler.types[index].getSymbol(funcindex).returnType, 7));
				}
				
				// Consumes the method name before the '(' check.
				lexer.nextToken();
				token = lexer.nextToken();
				if(!token.equals("(")) throw new Exception("'(' не найден после инструкции запуска встроенного метода в функции "+functionName);
				
				// Static calls have no receiver, so every argument from index 0 is compiled from
				// the source.
				output.write(new byte[]{ (byte)index, (byte)funcindex });
				
				for(int i = 0;i < ProgramCompiler.types[index].getSymbol(funcindex).args.length;i++){
					output.write(compileExpression(ProgramCompiler.types[index].getSymbol(funcindex).args[i]));
					if(lexer.currentToken().equals(")") && i < ProgramCompiler.types[index].getSymbol(funcindex).args.length-1)
						throw new Exception("Неверное количество параметров встроенного метода "+ProgramCompiler.types[ProgramCompiler.types[index].getSymbol(funcindex).returnType].text+" "+ProgramCompiler.types[index].text+"."+ProgramCompiler.types[index].getSymbol(funcindex).name+" в функции "+functionName);
					if(!lexer.currentToken().equals(",") && i < ProgramCompiler.types[index].getSymbol(funcindex).args.length-1)
						throw new Exception("Символ ',' отсутствует при запуске встроенного метода "+ProgramCompiler.types[ProgramCompiler.types[index].getSymbol(funcindex).returnType].text+" "+ProgramCompiler.types[index].text+"."+ProgramCompiler.types[index].getSymbol(funcindex).name+" в функции "+functionName);
					lexer.nextToken();
				}
				// A method without arguments needs its ')' consumed here; otherwise the loop
				// consumed it after the last argument.
				if(ProgramCompiler.types[index].getSymbol(funcindex).args.length == 0 && !lexer.nextToken().equals(")"))
					throw new Exception("')' не найден после инструкции запуска встроенного метода "+ProgramCompiler.types[ProgramCompiler.types[index].getSymbol(funcindex).returnType].text+" "+ProgramCompiler.types[index].text+"."+ProgramCompiler.types[index].getSymbol(funcindex).name+" в функции "+functionName);
					
				token = lexer.nextToken();
				if(!token.equals(";")) throw new Exception("';' не найден после инструкции запуска встроенного метода "+ProgramCompiler.types[ProgramCompiler.types[index].getSymbol(funcindex).returnType].text+" "+ProgramCompiler.types[index].text+"."+ProgramCompiler.types[index].getSymbol(funcindex).name+" в функции "+functionName);
			}
		}
		return stream.toByteArray();
	}
	
	/**
	 * Compiles one operand (a literal, a variable read, a method call result, a function index or
	 * a resource) into bytes that yield a value of type, with any conversion written before the
	 * operand. No binary operators are read, so an expression ends after one operand, and a
	 * missing conversion between the operand's type and type throws.
	 */
	private byte[] compileExpression(int type) throws Exception{
		String token;
		int intVal, index;
		char sym;
		DataOutputStream output;
		ByteArrayOutputStream stream = new ByteArrayOutputStream();
		output = new DataOutputStream(stream);
		
		// A number token or a leading '-' starts an integer literal; the sign is applied after the
		// digits are parsed.
		if(ProgramCompiler.isInteger(lexer.currentToken()) || lexer.currentToken().equals("-")){
			int sign;
			// знак
			if(lexer.currentToken().equals("-")){
				sign = -1;
				lexer.nextToken();
			}else sign = 1;
			token = lexer.nextToken();
			long longVal;
			// Digits outside the long range fail parseLong and are reported as a bad 8-byte value.
			try{ longVal = Long.parseLong(token)*sign; } catch(Exception e){ throw new Exception("Неверное числовое значение в 8 байт "+(sign < 0 ? "-" : "")+token+" в функции "+functionName); }
			// longType is the literal's own type: 1 with suffix 'b', 2 with 's', 4 with 'l',
			// otherwise 3.
			int longType = 4;
			// 1
			if(lexer.currentToken().equals("b")){
				lexer.nextToken();
				// The narrowing round-trip tests the range: 100b keeps 100, but 300b becomes 44
				// and is rejected.
				intVal = (byte)longVal;
				if(intVal != longVal) throw new Exception("Неверное числовое значение в 1 байт "+(sign < 0 ? "-" : "")+token+" в функции "+functionName);
				longType = 1;
			// 2
			}else if(lexer.currentToken().equals("s")){
				lexer.nextToken();
				intVal = (short)longVal;
				if(intVal != longVal) throw new Exception("Неверное числовое значение в 2 байт "+(sign < 0 ? "-" : "")+token+" в функции "+functionName);
				longType = 2;
			// 8
			}else if(lexer.currentToken().equals("l")){
				lexer.nextToken();
			// 4
			}else{
				// Unsuffixed literals must fit in an int; 3000000000 needs the 'l' suffix.
				intVal = (int)longVal;
				if(intVal != longVal) throw new Exception("Неверное числовое значение в 4 байт "+(sign < 0 ? "-" : "")+token+" в функции "+functionName);
				longType = 3;
			}
			// A literal already of the expected type is written as {type, 0} followed by its
			// value, big-endian, in the matching width.
			if(longType == type){
				output.write(new byte[]{ (byte)type, 0 });
				switch(type){
				// 1
				case 1:
					output.writeByte((byte)longVal);
					break;
				// 2
				case 2:
					output.writeShort((short)longVal);
					break;
				// 4
				case 3:
					output.writeInt((int)longVal);
					break;
				// 8
				case 4:
					output.writeLong(longVal);
					break;
				}
			}else{
				// Otherwise the literal is wrapped in a conversion call: owner type and method
				// byte, then the literal as {longType, 0} and its value.
				int castIndex = findConversion(longType, type);
				// Failure shows as -128 in the low 16 bits; the short cast drops the 0x10000 flag
				// before the test.
				if((short)castIndex == -128)
					throw new Exception("Невозможно конвертировать "+ProgramCompiler.types[longType].text+" в "+ProgramCompiler.types[type].text+" в функции "+functionName);
				// A set flag means a 'from' method on the target, so the owner byte is type;
				// otherwise a 'to' method owned by longType. The byte cast keeps the low 8 bits,
				// so 0x10003 is written as 3.
				if(castIndex >> 16 > 0){
					output.write(new byte[]{ (byte)type, (byte)castIndex, (byte)longType, 0 });
				}else{
					output.write(new byte[]{ (byte)longType, (byte)castIndex, (byte)longType, 0 });
				}
				// The payload uses the literal's own width, not the target's.
				switch(longType){
				// 1
				case 1:
					output.writeByte((byte)longVal);
					break;
				// 2
				case 2:
					output.writeShort((short)longVal);
					break;
				// 4
				case 3:
					output.writeInt((int)longVal);
					break;
				// 8
				case 4:
					output.writeLong(longVal);
					break;
				}
			}
		}else if(lexer.currentToken().equals("'")){
			// читаем символ
			sym = lexer.currentChar();
			// A leading backslash is passed over before the character is read, and a closing quote
			// must follow the character.
			if(sym == '\\') lexer.nextChar();
			sym = lexer.nextChar();
			if(lexer.nextChar() != '\'') throw new Exception("Нет символа ' после символа пользователя");
			lexer.nextToken();
			
			// Char literals are type 5 and written in two bytes by writeChar; other expected types
			// wrap them in a conversion as integers are wrapped.
			if(type == 5){
				output.write(new byte[]{ 5, 0 });
				output.writeChar(sym);
			}else{
				int castIndex = findConversion(5, type);
				if((short)castIndex == -128)
					throw new Exception("Невозможно конвертировать char в "+ProgramCompiler.types[type].text);
				if(castIndex >> 16 > 0){
					output.write(new byte[]{ (byte)type, (byte)castIndex, 5, 0 });
				}else{
					output.write(new byte[]{ 5, (byte)castIndex, 5, 0 });
				}
				output.writeChar(sym);
			}
		}else if(lexer.currentToken().equals("\"")){
			// String bytes are collected first so that their count can be written before them.
			ByteArrayOutputStream byteArrayStream = new ByteArrayOutputStream();
			
			// inString is set around raw reading, so the shared lexer is told not to tokenize the
			// string body.
			ProgramCompiler.inString = true;
			// читаем строку до закрывающей кавычки
			int character = lexer.currentChar;
			// Raw source characters are copied until an unescaped '"'; a backslash makes the next
			// character literal, so a\"b stores a, the quote and b. ByteArrayOutputStream.write
			// keeps only the low 8 bits of each character.
			while(character != '\"'){
				if(character == '\\') character = lexer.source[lexer.position++];
				byteArrayStream.write(character);
				character = lexer.source[lexer.position++];
			}
			lexer.nextChar();
			lexer.nextToken();
			// The conversion to the expected type comes first, then the string header.
			output.write(convertValue(8, type));
			output.write(new byte[]{ 8, 10, 8, 0 });
			// записываем размер
			output.writeShort(byteArrayStream.size());
			output.write(byteArrayStream.toByteArray());
			
			ProgramCompiler.inString = false;
		}else if(lexer.currentToken().equals("true") || lexer.currentToken().equals("false")){
			// Boolean literals are type 6; writeBoolean emits one byte, 1 for true and 0 for
			// false.
			if(type == 6){
				output.write(new byte[]{ 6, 0 });
				output.writeBoolean(lexer.currentToken().equals("true"));
			}else{
				int castIndex = findConversion(6, type);
				if((short)castIndex == -128)
					throw new Exception("Невозможно конвертировать boolean в "+ProgramCompiler.types[type].text);
				if(castIndex >> 16 > 0){
					output.write(new byte[]{ (byte)type, (byte)castIndex, 6, 0 });
				}else{
					output.write(new byte[]{ 6, (byte)castIndex, 6, 0 });
				}
				output.writeBoolean(lexer.currentToken().equals("true"));
			}
			// The token is consumed only after the value is written, because the value is read
			// from the current token.
			lexer.nextToken();
		}else if(lexer.currentToken().equals("null")){
			// null has no payload: just {7, 0}, preceded by a conversion when the expected type is
			// not 7.
			lexer.nextToken();
			output.write(convertValue(7, type));
			output.write(new byte[]{ 7, 0 });
		}else if((index = findParamIndex(lexer.currentToken())) >= 0){
			lexer.nextToken();
			if(lexer.currentToken().equals(".")){
				// вызов метода
				int funcindex = ProgramCompiler.types[params.types[index]].indexOfField(lexer.skipToken());
				if(funcindex < 0) throw new Exception("Метод не найден");
				// возвращаемое значение
				output.write(convertValue(ProgramCompiler.types[params.types[index]].getSymbol(funcindex).returnType, type));
				output.write(new byte[]{ (byte)params.types[index], (byte)funcindex });
				output.write(convertValue(7, ProgramCompiler.types[params.types[index]].getSymbol(funcindex).args[0]));
				output.write(new byte[]{ 10, 24 });
				output.writeByte(index);
				
				token = lexer.nextToken();
				if(!token.equals("(")) throw new Exception("'(' не найден после инструкции запуска встроенного метода "+ProgramCompiler.types[ProgramCompiler.types[params.types[index]].getSymbol(funcindex).returnType].text+" "+ProgramCompiler.types[params.types[index]].text+"."+ProgramCompiler.types[params.types[index]].getSymbol(funcindex).name+" в функции "+functionName);
				for(int i = 1;i < ProgramCompiler.types[params.types[index]].getSymbol(funcindex).args.length;i++){
					output.write(compileExpression(ProgramCompiler.types[params.types[index]].getSymbol(funcindex).args[i]));
					if(lexer.currentToken().equals(")") && i < ProgramCompiler.types[params.types[index]].getSymbol(funcindex).args.length-1)
						throw new Exception("Неверное количество параметров встроенного метода "+ProgramCompiler.types[ProgramCompiler.types[params.types[index]].getSymbol(funcindex).returnType].text+" "+ProgramCompiler.types[params.types[index]].text+"."+ProgramCompiler.types[params.types[index]].getSymbol(funcindex).name+" в функции "+functionName);
					if(!lexer.currentToken().equals(",") && i < ProgramCompiler.types[params.types[index]].getSymbol(funcindex).args.length-1)
						throw new Exception("Символ ',' отсутствует при запуске встроенного метода "+ProgramCompiler.types[ProgramCompiler.types[params.types[index]].getSymbol(funcindex).returnType].text+" "+ProgramCompiler.types[params.types[index]].text+"."+ProgramCompiler.types[params.types[index]].getSymbol(funcindex).name+" в функции "+functionName);
					lexer.nextToken();
				}
				if(ProgramCompiler.types[params.types[index]].getSymbol(funcindex).args.length == 1 && !lexer.nextToken().equals(")"))
					throw new Exception("')' не найден после инструкции запуска встроенного метода "+ProgramCompiler.types[ProgramCompiler.types[params.types[index]].getSymbol(funcindex).returnType].text+" "+ProgramCompiler.types[params.types[index]].text+"."+ProgramCompiler.types[params.types[index]].getSymbol(funcindex).name+" в функции "+functionName);
			}else{
				// Plain read, outermost first: conversion to the expected type, conversion from
				// the slot's type 7 to the parameter's type, then the {10,24} read and its slot
				// byte. A type-7 parameter read as type 7 is only those 3 read bytes.
				output.write(convertValue(params.types[index], type));
				output.write(convertValue(7, params.types[index]));
				output.write(new byte[]{ 10, 24 });
				output.writeByte(index);
			}
		}else if((index = findLocalIndex(lexer.currentToken())) >= 0){
			lexer.nextToken();
			if(lexer.currentToken().equals(".")){
				// вызов метода
				int funcindex = ProgramCompiler.types[locals.types[index]].indexOfField(lexer.skipToken());
				if(funcindex < 0) throw new Exception("Метод не найден");
				// возвращаемое значение
				output.write(convertValue(ProgramCompiler.types[locals.types[index]].getSymbol(funcindex).returnType, type));
				output.write(new byte[]{ (byte)locals.types[index], (byte)funcindex });
				output.write(convertValue(7, ProgramCompiler.types[locals.types[index]].getSymbol(funcindex).args[0]));
				output.write(new byte[]{ 10, 23 });
				output.writeByte(index);
				
				token = lexer.nextToken();
				if(!token.equals("(")) throw new Exception("'(' не найден после инструкции запуска встроенного метода "+ProgramCompiler.types[ProgramCompiler.types[locals.types[index]].getSymbol(funcindex).returnType].text+" "+ProgramCompiler.types[locals.types[index]].text+"."+ProgramCompiler.types[locals.types[index]].getSymbol(funcindex).name+" в функции "+functionName);
				for(int i = 1;i < ProgramCompiler.types[locals.types[index]].getSymbol(funcindex).args.length;i++){
					output.write(compileExpression(ProgramCompiler.types[locals.types[index]].getSymbol(funcindex).args[i]));
					if(lexer.currentToken().equals(")") && i < ProgramCompiler.types[locals.types[index]].getSymbol(funcindex).args.length-1)
						throw new Exception("Неверное количество параметров встроенного метода "+ProgramCompiler.types[ProgramCompiler.types[locals.types[index]].getSymbol(funcindex).returnType].text+" "+ProgramCompiler.types[locals.types[index]].text+"."+ProgramCompiler.types[locals.types[index]].getSymbol(funcindex).name+" в функции "+functionName);
					if(!lexer.currentToken().equals(",") && i < ProgramCompiler.types[locals.types[index]].getSymbol(funcindex).args.length-1)
						throw new Exception("Символ ',' отсутствует при запуске встроенного метода "+ProgramCompiler.types[ProgramCompiler.types[locals.types[index]].getSymbol(funcindex).returnType].text+" "+ProgramCompiler.types[locals.types[index]].text+"."+ProgramCompiler.types[locals.types[index]].getSymbol(funcindex).name+" в функции "+functionName);
					lexer.nextToken();
				}
				if(ProgramCompiler.types[locals.types[index]].getSymbol(funcindex).args.length == 1 && !lexer.nextToken().equals(")"))
					throw new Exception("')' не найден после инструкции запуска встроенного метода "+ProgramCompiler.types[ProgramCompiler.types[locals.types[index]].getSymbol(funcindex).returnType].text+" "+ProgramCompiler.types[locals.types[index]].text+"."+ProgramCompiler.types[locals.types[index]].getSymbol(funcindex).name+" в функции "+functionName);
			}else{
				// The same three layers as the parameter read, with the {10,23} local read.
				output.write(convertValue(locals.types[index], type));
				output.write(convertValue(7, locals.types[index]));
				output.write(new byte[]{ 10, 23 });
				output.writeByte(index);
			}
		}else if((index = ProgramCompiler.indexOfVariable(lexer.currentToken())) >= 0){
			lexer.nextToken();
			if(lexer.currentToken().equals(".")){
				// вызов метода
				int funcindex = ProgramCompiler.types[ProgramCompiler.variables.types[index]].indexOfField(lexer.skipToken());
				if(funcindex < 0) throw new Exception("Метод не найден");
				// возвращаемое значение
				output.write(convertValue(ProgramCompiler.types[ProgramCompiler.variables.types[index]].getSymbol(funcindex).returnType, type));
				output.write(new byte[]{ (byte)ProgramCompiler.variables.types[index], (byte)funcindex });
				// The receiver passes through the variable's own type on its way from type 7 to
				// args[0].
				output.write(convertValue(ProgramCompiler.variables.types[index], ProgramCompiler.types[ProgramCompiler.variables.types[index]].getSymbol(funcindex).args[0]));
				output.write(convertValue(7, ProgramCompiler.variables.types[index]));
				output.write(new byte[]{ 9, 25 });
				output.writeByte(index);
				
				token = lexer.nextToken();
				if(!token.equals("(")) throw new Exception("'(' не найден после инструкции запуска встроенного метода "+ProgramCompiler.types[ProgramCompiler.types[ProgramCompiler.variables.types[index]].getSymbol(funcindex).returnType].text+" "+ProgramCompiler.types[ProgramCompiler.variables.types[index]].text+"."+ProgramCompiler.types[ProgramCompiler.variables.types[index]].getSymbol(funcindex).name+" в функции "+functionName);
				for(int i = 1;i < ProgramCompiler.types[ProgramCompiler.variables.types[index]].getSymbol(funcindex).args.length;i++){
					output.write(compileExpression(ProgramCompiler.types[ProgramCompiler.variables.types[index]].getSymbol(funcindex).args[i]));
					if(lexer.currentToken().equals(")") && i < ProgramCompiler.types[ProgramCompiler.variables.types[index]].getSymbol(funcindex).args.length-1)
						throw new Exception("Неверное количество параметров встроенного метода "+ProgramCompiler.types[ProgramCompiler.types[ProgramCompiler.variables.types[index]].getSymbol(funcindex).returnType].text+" "+ProgramCompiler.types[ProgramCompiler.variables.types[index]].text+"."+ProgramCompiler.types[ProgramCompiler.variables.types[index]].getSymbol(funcindex).name+" в функции "+functionName);
					if(!lexer.currentToken().equals(",") && i < ProgramCompiler.types[ProgramCompiler.variables.types[index]].getSymbol(funcindex).args.length-1)
						throw new Exception("Символ ',' отсутствует при запуске встроенного метода "+ProgramCompiler.types[ProgramCompiler.types[ProgramCompiler.variables.types[index]].getSymbol(funcindex).returnType].text+" "+ProgramCompiler.types[ProgramCompiler.variables.types[index]].text+"."+ProgramCompiler.types[ProgramCompiler.variables.types[index]].getSymbol(funcindex).name+" в функции "+functionName);
					lexer.nextToken();
				}
				if(ProgramCompiler.types[ProgramCompiler.variables.types[index]].getSymbol(funcindex).args.length == 1 && !lexer.nextToken().equals(")"))
					throw new Exception("')' не найден после инструкции запуска встроенного метода "+ProgramCompiler.types[ProgramCompiler.types[ProgramCompiler.variables.types[index]].getSymbol(funcindex).returnType].text+" "+ProgramCompiler.types[ProgramCompiler.variables.types[index]].text+"."+ProgramCompiler.types[ProgramCompiler.variables.types[index]].getSymbol(funcindex).name+" в функции "+functionName);
			}else{
				// Global variable read through {9,25}, with the same layering as the parameter
				// read.
				output.write(convertValue(ProgramCompiler.variables.types[index], type));
				output.write(convertValue(7, ProgramCompiler.variables.types[index]));
				output.write(new byte[]{ 9, 25 });
				output.writeByte(index);
			}
		}else if((index = ProgramCompiler.indexOfParameter(lexer.currentToken())) >= 0){
			lexer.nextToken();
			if(lexer.currentToken().equals(".")){
				// вызов метода
				int funcindex = ProgramCompiler.types[ProgramCompiler.parameters.types[index]].indexOfField(lexer.skipToken());
				if(funcindex < 0) throw new Exception("Метод не найден");
				// возвращаемое значение
				output.write(convertValue(ProgramCompiler.types[ProgramCompiler.parameters.types[index]].getSymbol(funcindex).returnType, type));
				output.write(new byte[]{ (byte)ProgramCompiler.parameters.types[index], (byte)funcindex });
				output.write(convertValue(ProgramCompiler.parameters.types[index], ProgramCompiler.types[ProgramCompiler.parameters.types[index]].getSymbol(funcindex).args[0]));
				output.write(convertValue(7, ProgramCompiler.parameters.types[index]));
				output.write(new byte[]{ 9, 26 });
				output.writeByte(index);
				
				token = lexer.nextToken();
				if(!token.equals("(")) throw new Exception("'(' не найден после инструкции запуска встроенного метода "+ProgramCompiler.types[ProgramCompiler.types[ProgramCompiler.parameters.types[index]].getSymbol(funcindex).returnType].text+" "+ProgramCompiler.types[ProgramCompiler.parameters.types[index]].text+"."+ProgramCompiler.types[ProgramCompiler.parameters.types[index]].getSymbol(funcindex).name+" в функции "+functionName);
				for(int i = 1;i < ProgramCompiler.types[ProgramCompiler.parameters.types[index]].getSymbol(funcindex).args.length;i++){
					output.write(compileExpression(ProgramCompiler.types[ProgramCompiler.parameters.types[index]].getSymbol(funcindex).args[i]));
					if(lexer.currentToken().equals(")") && i < ProgramCompiler.types[ProgramCompiler.parameters.types[index]].getSymbol(funcindex).args.length-1)
						throw new Exception("Неверное количество параметров встроенного метода "+ProgramCompiler.types[ProgramCompiler.types[ProgramCompiler.parameters.types[index]].getSymbol(funcindex).returnType].text+" "+ProgramCompiler.types[ProgramCompiler.parameters.types[index]].text+"."+ProgramCompiler.types[ProgramCompiler.parameters.types[index]].getSymbol(funcindex).name+" в функции "+functionName);
					if(!lexer.currentToken().equals(",") && i < ProgramCompiler.types[ProgramCompiler.parameters.types[index]].getSymbol(funcindex).args.length-1)
						throw new Exception("Символ ',' отсутствует при запуске встроенного метода "+ProgramCompiler.types[ProgramCompiler.types[ProgramCompiler.parameters.types[index]].getSymbol(funcindex).returnType].text+" "+ProgramCompiler.types[ProgramCompiler.parameters.types[index]].text+"."+ProgramCompiler.types[ProgramCompiler.parameters.types[index]].getSymbol(funcindex).name+" в функции "+functionName);
					lexer.nextToken();
				}
				if(ProgramCompiler.types[ProgramCompiler.parameters.types[index]].getSymbol(funcindex).args.length == 1 && !lexer.nextToken().equals(")"))
					throw new Exception("')' не найден после инструкции запуска встроенного метода "+ProgramCompiler.types[ProgramCompiler.types[ProgramCompiler.parameters.types[index]].getSymbol(funcindex).returnType].text+" "+ProgramCompiler.types[ProgramCompiler.parameters.types[index]].text+"."+ProgramCompiler.types[ProgramCompiler.parameters.types[index]].getSymbol(funcindex).name+" в функции "+functionName);
			}else{
				// Global parameter read through {9,26}, with the same layering.
				output.write(convertValue(ProgramCompiler.parameters.types[index], type));
				output.write(convertValue(7, ProgramCompiler.parameters.types[index]));
				output.write(new byte[]{ 9, 26 });
				output.writeByte(index);
			}
		}else if((index = ProgramCompiler.indexOfFunction(lexer.currentToken())) >= 0){
			lexer.nextToken();
			// индекс функции
			output.write(convertValue(10, type));
			output.write(new byte[]{ 9, 17, 9, 19, 3, 0 });
			output.writeInt(index);
		}else if((index = ProgramCompiler.indexOfResource(lexer.currentToken())) >= 0){
			lexer.nextToken();
			// ресурс
			output.write(convertValue(7, type));
			output.write(new byte[]{ 9, 27 });
			// The emitted byte is the index from indexOfResource minus resourceNames.length; an
			// index of 6 with four names gives 2.
			output.writeByte(index-ProgramCompiler.resourceNames.length);
		}else{
			// вызов статического метода типа
			index = ProgramCompiler.findTypeIndex(lexer.nextToken());
			// Unlike the statement form, a failed type lookup here propagates findTypeIndex's own
			// exception.
			token = lexer.nextToken();
			if(!token.equals(".")) throw new Exception("Отсутствует символ '.' после типа "+ProgramCompiler.types[index].text+" в функции "+functionName);
			int funcindex;
			if((funcindex = ProgramCompiler.types[index].indexOfField(lexer.currentToken())) == -128)
				throw new Exception("Метод "+lexer.currentToken()+" в типе "+ProgramCompiler.types[index].text+" не найден в функции "+functionName);
			
			lexer.nextToken();
			// The result conversion comes before the call bytes, and arguments are read from the
			// source starting at index 0.
			output.write(convertValue(ProgramCompiler.types[index].getSymbol(funcindex).returnType, type));
			output.write(new byte[]{ (byte)index, (byte)funcindex });
			
			token = lexer.nextToken();
			if(!token.equals("(")) throw new Exception("Символ '(' не найден при запуске "+ProgramCompiler.types[index].text+"."+ProgramCompiler.types[index].getSymbol(funcindex).name+" в методе "+functionName);
			for(int i = 0;i < ProgramCompiler.types[index].getSymbol(funcindex).args.length;i++){
				output.write(compileExpression(ProgramCompiler.types[index].getSymbol(funcindex).args[i]));
				if(lexer.currentToken().equals(")") && i < ProgramCompiler.types[index].getSymbol(funcindex).args.length-1)
					throw new Exception("Неверное количество параметров встроенного метода "+ProgramCompiler.types[ProgramCompiler.types[index].getSymbol(funcindex).returnType].text+" "+ProgramCompiler.types[index].text+"."+ProgramCompiler.types[index].getSymbol(funcindex).name+" в функции "+functionName);
				if(!lexer.currentToken().equals(",") && i < ProgramCompiler.types[index].getSymbol(funcindex).args.length-1)
					throw new Exception("Символ ',' отсутствует при запуске встроенного метода "+ProgramCompiler.types[ProgramCompiler.types[index].getSymbol(funcindex).returnType].text+" "+ProgramCompiler.types[index].text+"."+ProgramCompiler.types[index].getSymbol(funcindex).name+" в функции "+functionName);
				lexer.nextToken();
			}
			// A method without arguments needs its ')' consumed here; otherwise the loop consumed
			// it.
			if(ProgramCompiler.types[index].getSymbol(funcindex).args.length == 0 && !lexer.nextToken().equals(")"))
				throw new Exception("')' не найден после инструкции запуска встроенного метода "+ProgramCompiler.types[ProgramCompiler.types[index].getSymbol(funcindex).returnType].text+" "+ProgramCompiler.types[index].text+"."+ProgramCompiler.types[index].getSymbol(funcindex).name+" в функции "+functionName);
		}
		return stream.toByteArray();
	}
	
	// индекс метода конвертации; +0x10000 означает метод "from..." в новом типе
	private static int findConversion(int currType, int newType){
		// Both type names get an upper-case first letter; then 'from' plus the source name is
		// looked up on the target type, and failing that 'to' plus the target name on the source
		// type. For names 'foo' and 'bar' it tries 'fromFoo' on bar, then 'toBar' on foo. A 'from'
		// hit is returned plus 0x10000; the 'to' result is returned unchanged, miss value
		// included.
		String type1 = ProgramCompiler.types[currType].text;
		String type2 = ProgramCompiler.types[newType].text;
		char character;
		// Subtracting 0x20 turns an ASCII lower-case letter into upper case; any other first
		// character is kept.
		if((character = type1.charAt(0)) >= 'a' && character <= 'z')
			type1 = (char)(character - 0x20)+type1.substring(1);
		if((character = type2.charAt(0)) >= 'a' && character <= 'z')
			type2 = (char)(character - 0x20)+type2.substring(1);
		int from = ProgramCompiler.types[newType].indexOfField("from"+type1);
		if(from == -128) from = ProgramCompiler.types[currType].indexOfField("to"+type2);
		else from += 0x10000;
		return from;
	}
	
	/**
	 * Returns the two-byte conversion call to place before a value of currType so that it yields
	 * newType, or no bytes when the types match. The owner byte is newType for a 'from' method and
	 * currType for a 'to' method, and the method byte is the low 8 bits of the index; any negative
	 * result is reported as impossible.
	 */
	private byte[] convertValue(int currType, int newType) throws Exception{
		if(currType == newType) return new byte[0];
		int from;
		// ищем такой тип
		if((from = findConversion(currType, newType)) < 0)
			throw new Exception("Невозможно сконвертировать тип "+ProgramCompiler.types[currType].text+" в "+ProgramCompiler.types[newType].text+" в функции "+functionName);
		if(from >= 0x10000) return new byte[]{ (byte)newType, (byte)from };
		else return new byte[]{ (byte)currType, (byte)from };
	}
	
	/**
	 * Linear search by name; returns the position, which is emitted as the slot byte, or -1 when
	 * absent. With duplicate names the first match wins.
	 */
	private int findParamIndex(String name){
		int index = 0;
		for(;index < params.names.length;index++)
			if(params.names[index].equals(name))
				break;
		if(index == params.names.length) return -1;
		return index;
	}
	
	/**
	 * The same search over locals; callers check parameters first, so a local that shares a
	 * parameter's name is never found by that name.
	 */
	private int findLocalIndex(String name){
		int index = 0;
		for(;index < locals.names.length;index++)
			if(locals.names[index].equals(name))
				break;
		if(index == locals.names.length) return -1;
		return index;
	}
}
